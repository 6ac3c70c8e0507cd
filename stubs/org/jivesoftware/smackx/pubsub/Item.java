/*
 * Smack 3.2.1's pubsub Item (org.jivesoftware.smackx.pubsub) with the constructor of the patched
 * Smack 3 the app was built on: Item(id, message), an item whose payload is a message stanza.
 * Written from the library's signatures; this class replaces the jar's, so its other members
 * behave as the library's: an <item/> with its id and node.
 */
package org.jivesoftware.smackx.pubsub;

import org.jivesoftware.smack.packet.Message;

public class Item extends NodeExtension {

    private String id;
    private Message message;

    public Item() {
        super(PubSubElementType.ITEM);
    }

    public Item(String itemId) {
        super(PubSubElementType.ITEM);
        id = itemId;
    }

    public Item(String itemId, String nodeId) {
        super(PubSubElementType.ITEM_EVENT, nodeId);
        id = itemId;
    }

    public Item(String itemId, Message message) {
        this(itemId);
        this.message = message;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getNamespace() {
        return null;
    }

    @Override
    public String toXML() {
        StringBuilder xml = new StringBuilder("<item");
        if (id != null) {
            xml.append(" id='").append(id).append("'");
        }
        if (getNode() != null) {
            xml.append(" node='").append(getNode()).append("'");
        }
        return message == null ? xml.append("/>").toString() : xml.append(">").append(message.toXML()).append("</item>").toString();
    }

    @Override
    public String toString() {
        return getClass().getName() + " | Content [" + toXML() + "]";
    }
}
