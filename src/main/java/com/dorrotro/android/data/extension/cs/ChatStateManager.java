/*
 * Tracks XEP-0085 chat states per account and contact: onPacket, called for each received packet,
 * records the state element a message carries; getChatState reads it back; updateOutgoingMessage
 * stamps outgoing messages. The single instance is built and registered with Application when the
 * class loads.
 */
package com.dorrotro.android.data.extension.cs;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.connection.ConnectionItem;
import com.dorrotro.android.data.connection.OnPacketListener;
import com.dorrotro.android.data.message.AbstractChat;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.packet.ChatStateExtension;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat states (XEP-0085): marks each message sent as active and keeps the last state each contact
 * sent.
 */
public class ChatStateManager implements OnPacketListener {

    private static final String NAMESPACE = "http://jabber.org/protocol/chatstates";

    private static final ChatStateManager instance;

    static {
        instance = new ChatStateManager();
        // This runs once, in the static initializer, on first use of the class; instance is
        // assigned first, so it is never null when registered.
        Application.getInstance().addManager(instance);
    }

    /**
     * Keyed by account, a newline, then the contact's bare address; getChatState and onPacket must
     * build the key the same way. Entries are only put or replaced, never removed.
     */
    private final Map<String, ChatState> states = new HashMap<String, ChatState>();

    public static ChatStateManager getInstance() {
        return instance;
    }

    private ChatStateManager() {
    }

    public void updateOutgoingMessage(AbstractChat chat, Message message) {
        // Every outgoing message gets active, whatever the chat.
        message.addExtension(new ChatStateExtension(ChatState.active));
    }

    /**
     * The last state the user sent in the chat, or null.
     */
    public ChatState getChatState(String account, String user) {
        return states.get(account + "\n" + user);
    }

    @Override
    public void onPacket(ConnectionItem connection, String bareAddress, Packet packet) {
        // Packets on connections that are not accounts, and anything other than a message, leave
        // the map untouched.
        if (!(connection instanceof AccountItem) || !(packet instanceof Message))
            return;
        for (PacketExtension extension : packet.getExtensions()) {
            if (NAMESPACE.equals(extension.getNamespace())) {
                try {
                    // The element name is the state: an element named composing maps to
                    // ChatState.composing. If one packet carries several, the last one wins, and a
                    // message with none keeps the earlier state.
                    states.put(((AccountItem) connection).getAccount() + "\n" + bareAddress,
                            ChatState.valueOf(extension.getElementName()));
                } catch (IllegalArgumentException e) {
                    // Not a state this version knows.
                }
            }
        }
    }
}
