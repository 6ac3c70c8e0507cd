package com.dorrotro.android.data.notification;

import java.util.Date;

/**
 * The unread messages of one chat that are being notified: how many and the last one.
 */
public class MessageNotification {

    private final String account;
    private final String user;
    private String text;
    private Date timestamp;
    private int count;

    public MessageNotification(String account, String user, String text, Date timestamp, int count) {
        this.account = account;
        this.user = user;
        this.text = text;
        this.timestamp = timestamp;
        this.count = count;
    }

    public String getAccount() {
        return account;
    }

    public String getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    /**
     * One more message, now the last.
     */
    void addMessage(String text, Date timestamp) {
        this.text = text;
        this.timestamp = timestamp;
        count++;
    }
}
