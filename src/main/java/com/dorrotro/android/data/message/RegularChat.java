/*
 * A one-to-one chat whose outgoing messages use the XMPP chat message type, as getType returns.
 */
package com.dorrotro.android.data.message;

import org.jivesoftware.smack.packet.Message;

/**
 * A one-to-one chat.
 */
public class RegularChat extends AbstractChat {

    public RegularChat(String account, String user) {
        super(account, user);
    }

    @Override
    public Message.Type getType() {
        return Message.Type.chat;
    }
}
