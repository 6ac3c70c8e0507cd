package backend;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.pubsub.ConfigureForm;
import org.jivesoftware.smackx.pubsub.FormType;
import org.jivesoftware.smackx.pubsub.PubSubManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Backend replacement: each group is the pubsub node G:&lt;id&gt; on prosody's pubsub.localhost, its
 * members subscribed (the app publishes its group messages there and gets them as events). The
 * server logs in to prosody as its own account, an admin of the pubsub component
 * (stubs/prosody/prosody.cfg.lua), with Smack 3.2.1: it creates and deletes the nodes, makes the
 * members publishers (prosody's "subscribers" publish model won't do: it checks the full JID) and
 * subscribes them. The nodes notify in messages of type normal, which prosody keeps for an offline
 * member. A failure is written to the console; the group is kept.
 */
final class Pubsub {
    /** The server's chat account; registration never gives out a name with '+'. */
    static final String ACCOUNT = "backend+groups";
    private static XMPPConnection connection;
    private static PubSubManager manager;

    private Pubsub() {
    }

    private static PubSubManager manager() throws XMPPException {
        if (connection == null || !connection.isAuthenticated()) {
            String password = new BigInteger(128, new SecureRandom()).toString(36);
            Xmpp.register(ACCOUNT, password);
            ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "localhost");
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
            config.setSendPresence(false);
            config.setReconnectionAllowed(false);
            connection = new XMPPConnection(config);
            connection.connect();
            connection.login(ACCOUNT, password, "backend");
            manager = new PubSubManager(connection, "pubsub.localhost");
        }
        return manager;
    }

    static String node(Group group) {
        return "G:" + group.id;
    }

    /**
     * Creates the group's node (for a new group) and brings its affiliations (members publish) and
     * subscriptions (members get the items) to the group's members.
     */
    static void sync(Group group, Collection<Long> formerMembers) {
        try {
            PubSubManager pubsub = manager();
            if (formerMembers.isEmpty()) {
                ConfigureForm config = new ConfigureForm(FormType.submit);
                FormField type = new FormField("pubsub#notification_type");
                type.addValue("normal");
                config.addField(type);
                try {
                    pubsub.createNode(node(group), config);
                } catch (XMPPException taken) {
                    // left by an earlier run of the server (prosody keeps its nodes, this server forgets)
                    pubsub.deleteNode(node(group));
                    pubsub.createNode(node(group), config);
                }
            }
            StringBuilder affiliations = new StringBuilder();
            StringBuilder subscriptions = new StringBuilder();
            Set<Long> all = new LinkedHashSet<>(formerMembers);
            all.addAll(group.members);
            for (long id : all) {
                if (Store.users.containsKey(id)) {
                    boolean member = group.members.contains(id);
                    affiliations.append("<affiliation jid='").append(jid(id)).append("' affiliation='")
                            .append(member ? "publisher" : "none").append("'/>");
                    subscriptions.append("<subscription jid='").append(jid(id)).append("' subscription='")
                            .append(member ? "subscribed" : "none").append("'/>");
                }
            }
            owner(group, "affiliations", affiliations);
            owner(group, "subscriptions", subscriptions);
        } catch (Exception e) {
            System.out.println("Pubsub node of group " + group.id + ": " + e);
        }
    }

    /** Sends an owner request (XEP-0060 §8.8, §8.9) on the group's node and waits for its answer. */
    private static void owner(Group group, String element, CharSequence children) throws XMPPException {
        IQ request = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<pubsub xmlns='http://jabber.org/protocol/pubsub#owner'><" + element + " node='" + node(group)
                        + "'>" + children + "</" + element + "></pubsub>";
            }
        };
        request.setType(IQ.Type.SET);
        request.setTo("pubsub.localhost");
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        connection.sendPacket(request);
        IQ answer = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (answer == null || answer.getType() == IQ.Type.ERROR) {
            throw new XMPPException(element + ": " + (answer == null ? "no answer" : answer.getError()));
        }
    }

    static void delete(Group group) {
        try {
            manager().deleteNode(node(group));
        } catch (Exception e) {
            System.out.println("Pubsub node of group " + group.id + " not deleted: " + e);
        }
    }

    private static String jid(long userId) {
        return Store.users.get(userId).username.toLowerCase() + "@localhost";
    }
}
