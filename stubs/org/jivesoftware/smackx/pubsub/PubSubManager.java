/*
 * Smack 3.2.1's PubSubManager (org.jivesoftware.smackx.pubsub) with the member of the patched
 * Smack 3 the app was built on: a public createPubsubPacket that builds the pubsub IQ as the
 * patched library's org.jivesoftware.smackx.packet.PubSub. Written from the library's signatures
 * and XEP-0060; this class replaces the jar's, so its other members (used by the app's callers of
 * pubsub and by the library's Node and LeafNode) create, find, list and delete nodes on the pubsub
 * service as the library's do.
 */
package org.jivesoftware.smackx.pubsub;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ.Type;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.pubsub.packet.SyncPacketSend;
import org.jivesoftware.smackx.pubsub.util.NodeUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PubSubManager {

    private final Connection con;
    private final String to;
    private final Map<String, Node> nodeMap = new ConcurrentHashMap<>();

    /** The pubsub service of the connection's server, at "pubsub." + its name. */
    public PubSubManager(Connection connection) {
        this(connection, "pubsub." + connection.getServiceName());
    }

    public PubSubManager(Connection connection, String toAddress) {
        con = connection;
        to = toAddress;
    }

    /** An instant node: the service names it. */
    public LeafNode createNode() throws XMPPException {
        PubSub reply = (PubSub) sendPubsubPacket(Type.SET, new NodeExtension(PubSubElementType.CREATE));
        NodeExtension created = (NodeExtension) reply.getExtension(PubSubElementType.CREATE);
        return (LeafNode) keep(new LeafNode(con, created.getNode()));
    }

    public LeafNode createNode(String id) throws XMPPException {
        return (LeafNode) createNode(id, null);
    }

    /** A leaf node, or a collection node when the configuration's node type says so. */
    public Node createNode(String id, Form config) throws XMPPException {
        PubSub request = createPubsubPacket(to, Type.SET, new NodeExtension(PubSubElementType.CREATE, id));
        boolean leaf = true;
        if (config != null) {
            request.addExtension(new FormNode(FormNodeType.CONFIGURE, config));
            FormField nodeType = config.getField(ConfigureNodeFields.node_type.getFieldName());
            leaf = nodeType == null || nodeType.getValues().next().equals(NodeType.leaf.toString());
        }
        sendPubsubPacket(con, to, Type.SET, request);
        return keep(leaf ? new LeafNode(con, id) : new CollectionNode(con, id));
    }

    /** A known node, else the node the service describes (leaf or collection) under that id. */
    public Node getNode(String id) throws XMPPException {
        Node node = nodeMap.get(id);
        if (node == null) {
            DiscoverInfo info = new DiscoverInfo();
            info.setTo(to);
            info.setNode(id);
            DiscoverInfo reply = (DiscoverInfo) SyncPacketSend.getReply(con, info);
            boolean leaf = reply.getIdentities().next().getType().equals(NodeType.leaf.toString());
            node = keep(leaf ? new LeafNode(con, id) : new CollectionNode(con, id));
        }
        return node;
    }

    private Node keep(Node node) {
        node.setTo(to);
        nodeMap.put(node.getId(), node);
        return node;
    }

    public DiscoverItems discoverNodes(String nodeId) throws XMPPException {
        DiscoverItems items = new DiscoverItems();
        if (nodeId != null) {
            items.setNode(nodeId);
        }
        items.setTo(to);
        return (DiscoverItems) SyncPacketSend.getReply(con, items);
    }

    public List<Subscription> getSubscriptions() throws XMPPException {
        PubSub reply = (PubSub) sendPubsubPacket(Type.GET, new NodeExtension(PubSubElementType.SUBSCRIPTIONS));
        return ((SubscriptionsExtension) reply.getExtension(PubSubElementType.SUBSCRIPTIONS)).getSubscriptions();
    }

    public List<Affiliation> getAffiliations() throws XMPPException {
        PubSub reply = (PubSub) sendPubsubPacket(Type.GET, new NodeExtension(PubSubElementType.AFFILIATIONS));
        return ((AffiliationsExtension) reply.getExtension(PubSubElementType.AFFILIATIONS)).getAffiliations();
    }

    public void deleteNode(String nodeId) throws XMPPException {
        sendPubsubPacket(Type.SET, new NodeExtension(PubSubElementType.DELETE, nodeId), PubSubElementType.DELETE.getNamespace());
        nodeMap.remove(nodeId);
    }

    public ConfigureForm getDefaultConfiguration() throws XMPPException {
        PubSub reply = (PubSub) sendPubsubPacket(Type.GET, new NodeExtension(PubSubElementType.DEFAULT), PubSubElementType.DEFAULT.getNamespace());
        return NodeUtils.getFormFromPacket(reply, PubSubElementType.DEFAULT);
    }

    public DiscoverInfo getSupportedFeatures() throws XMPPException {
        return ServiceDiscoveryManager.getInstanceFor(con).discoverInfo(to);
    }

    private Packet sendPubsubPacket(Type type, PacketExtension ext, PubSubNamespace ns) throws XMPPException {
        return sendPubsubPacket(con, to, type, ext, ns);
    }

    private Packet sendPubsubPacket(Type type, PacketExtension ext) throws XMPPException {
        return sendPubsubPacket(type, ext, (PubSubNamespace) null);
    }

    /** The patched library's member: the same IQ, as its org.jivesoftware.smackx.packet.PubSub. */
    public static org.jivesoftware.smackx.packet.PubSub createPubsubPacket(String to, Type type, PacketExtension ext,
                                                                          org.jivesoftware.smackx.packet.PubSubNamespace ns) {
        return fill(new org.jivesoftware.smackx.packet.PubSub(), to, type, ext, ns == null ? null : ns.toSmack());
    }

    static PubSub createPubsubPacket(String to, Type type, PacketExtension ext) {
        return createPubsubPacket(to, type, ext, (PubSubNamespace) null);
    }

    static PubSub createPubsubPacket(String to, Type type, PacketExtension ext, PubSubNamespace ns) {
        return fill(new PubSub(), to, type, ext, ns);
    }

    private static <T extends PubSub> T fill(T request, String to, Type type, PacketExtension ext, PubSubNamespace ns) {
        request.setTo(to);
        request.setType(type);
        if (ns != null) {
            request.setPubSubNamespace(ns);
        }
        request.addExtension(ext);
        return request;
    }

    static Packet sendPubsubPacket(Connection con, String to, Type type, PacketExtension ext) throws XMPPException {
        return sendPubsubPacket(con, to, type, ext, null);
    }

    static Packet sendPubsubPacket(Connection con, String to, Type type, PacketExtension ext, PubSubNamespace ns) throws XMPPException {
        return SyncPacketSend.getReply(con, createPubsubPacket(to, type, ext, ns));
    }

    static Packet sendPubsubPacket(Connection con, String to, Type type, PubSub packet) throws XMPPException {
        return sendPubsubPacket(con, to, type, packet, null);
    }

    static Packet sendPubsubPacket(Connection con, String to, Type type, PubSub packet, PubSubNamespace ns) throws XMPPException {
        return SyncPacketSend.getReply(con, packet);
    }
}
