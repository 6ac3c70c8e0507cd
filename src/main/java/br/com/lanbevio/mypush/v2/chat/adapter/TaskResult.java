package br.com.lanbevio.mypush.v2.chat.adapter;

import java.util.List;

/**
 * What a chat search found: the contacts and the messages that match.
 */
public class TaskResult {
    public List<ContactItem> contactItemList;
    public List<MessageSearchItem> messagesList;
}
