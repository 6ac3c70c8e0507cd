package com.dorrotro.android.ui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

/**
 * The rows of one chat's messages; subclasses build them.
 */
public abstract class ChatMessageAdapter extends BaseAdapter implements UpdatableAdapter {

    protected final Activity activity;

    public ChatMessageAdapter(Activity activity) {
        this.activity = activity;
    }

    public abstract String getAccount();

    public abstract String getUser();

    /**
     * Shows the messages of another chat.
     */
    public abstract void setChat(String account, String user);

    /**
     * Refreshes what is shown about the chat besides its messages.
     */
    public abstract void updateInfo();
}
