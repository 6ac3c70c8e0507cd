package br.com.lanbevio.mypush.v2.chat.adapter;

/**
 * A chat message found by the chat search: its text and the chat (user and account) it is in.
 */
public class MessageSearchItem {
    private final String text;
    private final String user;
    private final String account;

    public MessageSearchItem(String text, String user, String account) {
        this.text = text;
        this.user = user;
        this.account = account;
    }

    public String getText() {
        return text;
    }

    public String getUser() {
        return user;
    }

    public String getAccount() {
        return account;
    }
}
