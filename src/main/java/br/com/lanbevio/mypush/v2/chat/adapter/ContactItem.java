package br.com.lanbevio.mypush.v2.chat.adapter;

/**
 * A contact found by the chat search, with the last message of its chat ("" if none).
 */
public class ContactItem {
    private final String name;
    private final String username;
    private String message;

    public ContactItem(String name, String username, String message) {
        this.name = name;
        this.username = username;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
