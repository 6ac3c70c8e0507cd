package com.dorrotro.android.data.message;

import com.dorrotro.android.data.roster.AbstractContact;

/**
 * The contact of a chat, known only by its address.
 */
public class ChatContact extends AbstractContact {

    public ChatContact(String account, String user) {
        super(account, user);
    }
}
