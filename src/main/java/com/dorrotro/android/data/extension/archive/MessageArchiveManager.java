package com.dorrotro.android.data.extension.archive;

import com.dorrotro.android.data.Application;
import com.dorrotro.xmpp.archive.SaveMode;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * The server's message archive (XEP-0313, paged with XEP-0059).
 */
public class MessageArchiveManager {

    public static final String NAMESPACE = "urn:xmpp:mam:1";

    private static final MessageArchiveManager instance;

    static {
        instance = new MessageArchiveManager();
        Application.getInstance().addManager(instance);
        ProviderManager.getInstance().addExtensionProvider("result", NAMESPACE, new ResultProvider());
        ProviderManager.getInstance().addExtensionProvider("stanza-id", StanzaId.NAMESPACE, new StanzaIdProvider());
    }

    public static MessageArchiveManager getInstance() {
        return instance;
    }

    private MessageArchiveManager() {
    }

    /**
     * The server archives the bodies of every chat.
     */
    public SaveMode getSaveMode(String account, String user, String threadId) {
        return SaveMode.body;
    }

    /**
     * Asks nothing: HistoryManager pages the archive with its own queries and takes the count in
     * every archive answer (PacketParserUtils) as theirs, so another query's answer ends its paging.
     */
    public void requestHistory(String account, String user, int count, int skip) {
    }

    /**
     * A message of the archive, as the server sends it in answer to a query: the archived
     * message and the time it was archived.
     */
    public static class Result implements PacketExtension {
        private final String id;
        private final String stamp;
        private final Message message;

        Result(String id, String stamp, Message message) {
            this.id = id;
            this.stamp = stamp;
            this.message = message;
        }

        /**
         * The archive's id of the message.
         */
        public String getId() {
            return id;
        }

        /**
         * When the message was archived (XEP-0082 time).
         */
        public String getStamp() {
            return stamp;
        }

        public Message getMessage() {
            return message;
        }

        @Override
        public String getElementName() {
            return "result";
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public String toXML() {
            return "<result xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id) + "'><forwarded xmlns='urn:xmpp:forward:0'>"
                    + "<delay xmlns='urn:xmpp:delay' stamp='" + StringUtils.escapeForXML(stamp) + "'/>"
                    + message.toXML() + "</forwarded></result>";
        }
    }

    /**
     * The archive's id of a message (XEP-0359), as the server adds it to the messages it
     * archives; paging through the archive goes by these ids.
     */
    public static class StanzaId implements PacketExtension {
        public static final String NAMESPACE = "urn:xmpp:sid:0";

        private final String id;
        private final String by;

        StanzaId(String id, String by) {
            this.id = id;
            this.by = by;
        }

        public String getId() {
            return id;
        }

        /**
         * The archive that gave the id.
         */
        public String getBy() {
            return by;
        }

        @Override
        public String getElementName() {
            return "stanza-id";
        }

        @Override
        public String getNamespace() {
            return NAMESPACE;
        }

        @Override
        public String toXML() {
            return "<stanza-id xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id) + "' by='"
                    + StringUtils.escapeForXML(by) + "'/>";
        }
    }

    static class StanzaIdProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            StanzaId stanzaId = new StanzaId(parser.getAttributeValue("", "id"), parser.getAttributeValue("", "by"));
            int depth = parser.getDepth();
            while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getDepth() == depth))
                parser.next();
            return stanzaId;
        }
    }

    /**
     * Reads &lt;result&gt;&lt;forwarded&gt;&lt;delay/&gt;&lt;message/&gt;&lt;/forwarded&gt;&lt;/result&gt;.
     */
    static class ResultProvider implements PacketExtensionProvider {
        @Override
        public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
            String id = parser.getAttributeValue("", "id");
            String stamp = null;
            Message message = null;
            int depth = parser.getDepth();
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG && "delay".equals(parser.getName())) {
                    stamp = parser.getAttributeValue("", "stamp");
                } else if (event == XmlPullParser.START_TAG && "message".equals(parser.getName())) {
                    message = (Message) PacketParserUtils.parseMessage(parser);
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                    break;
                }
            }
            return new Result(id, stamp, message);
        }
    }
}
