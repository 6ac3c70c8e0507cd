/*
 * Handles message delivery receipts on top of Smack. The static block registers the singleton with
 * Application and installs a parser for received elements in the receipts namespace, so incoming
 * receipts reach onPacket as Received objects. updateOutgoingMessage adds a request to an outgoing
 * message. onPacket first answers any request with a Received that carries the incoming packet id.
 * It then matches a received id against the chat's in-memory messages, marks the match delivered,
 * writes the flag to MessageTable in the background and notifies chat listeners.
 */
package com.dorrotro.android.data.message;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.connection.ConnectionItem;
import com.dorrotro.android.data.connection.ConnectionManager;
import com.dorrotro.android.data.connection.OnPacketListener;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;

/**
 * Message delivery receipts (XEP-0184): asks for one on each message sent, answers the requests
 * of messages received and marks a message delivered when its receipt comes.
 */
public class ReceiptManager implements OnPacketListener {

    private static final String NAMESPACE = "urn:xmpp:receipts";

    private static final ReceiptManager instance;

    static {
        instance = new ReceiptManager();
        Application.getInstance().addManager(instance);
        // Reads a receipt's id, so that onPacket gets a Received.
        ProviderManager.getInstance().addExtensionProvider("received", NAMESPACE, new PacketExtensionProvider() {
            @Override
            public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
                // A missing id attribute gives a Received whose id is null, and onPacket then
                // matches nothing.
                Received received = new Received(parser.getAttributeValue(null, "id"));
                // Records the depth of the received element and advances until its own end tag at
                // that depth, so the parser is left just past the element. A self-closing element
                // ends at once at the same depth.
                int depth = parser.getDepth();
                while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth))
                    parser.next();
                return received;
            }
        });
    }

    public static ReceiptManager getInstance() {
        return instance;
    }

    private ReceiptManager() {
    }

    public void updateOutgoingMessage(AbstractChat chat, Message message, MessageItem messageItem) {
        // Every message passed in gets an empty request element; the chat and item arguments are
        // not read.
        message.addExtension(new DefaultPacketExtension("request", NAMESPACE));
    }

    @Override
    public void onPacket(ConnectionItem connection, String bareAddress, Packet packet) {
        // Receipts only apply to account connections and message stanzas; all other packets are
        // left alone.
        if (!(connection instanceof AccountItem) || !(packet instanceof Message))
            return;
        String account = ((AccountItem) connection).getAccount();
        Message message = (Message) packet;
        // A receipt has to echo the request's packet id, so a request without one gets no answer.
        if (message.getExtension("request", NAMESPACE) != null && message.getPacketID() != null) {
            // Goes back to the full sender address with the same message type as the request.
            Message receipt = new Message(message.getFrom(), message.getType());
            receipt.addExtension(new Received(message.getPacketID()));
            // Kept out of the archive, whose pages of history are read for messages only.
            receipt.addExtension(new DefaultPacketExtension("no-store", "urn:xmpp:hints"));
            try {
                ConnectionManager.getInstance().sendPacket(account, receipt);
            } catch (NetworkException e) {
                // The sender gets no receipt while this account is offline.
            }
        }
        // Checked after the request, so a message that carries both is answered and also matched.
        Received received = (Received) message.getExtension("received", NAMESPACE);
        if (received == null)
            return;
        // Only chats already open in MessageManager are searched; with no chat, the receipt is
        // dropped.
        AbstractChat chat = MessageManager.getInstance().getChat(account, bareAddress);
        if (chat == null)
            return;
        // Stops at the first in-memory message whose packet id equals the receipt id; the database
        // is not searched.
        for (final MessageItem messageItem : chat.messages) {
            if (received.id != null && received.id.equals(messageItem.getPacketID())) {
                // The in-memory item is marked at once, so the change shows before the background
                // write finishes.
                messageItem.markAsDelivered();
                Application.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // A message not yet stored has no row id, so only its in-memory flag
                        // changes.
                        if (messageItem.getId() != null)
                            MessageTable.getInstance().markAsDelivered(Collections.singletonList(messageItem.getId()));
                    }
                });
                // Passes false for incoming, because a receipt confirms an outgoing message.
                MessageManager.getInstance().onChatChanged(account, bareAddress, false);
                break;
            }
        }
    }

    /**
     * The receipt of the message with the given id.
     */
    static class Received implements PacketExtension {
        final String id;

        Received(String id) {
            this.id = id;
        }

        @Override
        public String getElementName() {
            return "received";
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public String toXML() {
            // The id is escaped so that quotes or angle brackets in it cannot break the attribute.
            return "<received xmlns='" + NAMESPACE + "' id='"
                    + org.jivesoftware.smack.util.StringUtils.escapeForXML(id) + "'/>";
        }
    }
}
