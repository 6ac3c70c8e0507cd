package br.com.lanbevio.mypush.v2.chat.adapter;

/**
 * A chat message found by the chat search: its text and the chat (user and account) it is in.
 */
public class MessageSearchItem {
    private final String string;
    private final String user;
    private final String account;

    public MessageSearchItem(String string, String user, String account) {
        this.string = string;
        this.user = user;
        this.account = account;
    }

    public String getString() {
        return string;
    }

    public String getUser() {
        return user;
    }

    public String getAccount() {
        return account;
    }
}
