/*
 * Builds the child element of an XMPP IQ that queries a server message archive (MAM) for one
 * conversation, optionally paged with result set management. The request type given at
 * construction picks the XML: BEFORE pages back from a message id and end time, AFTER pages
 * forward from a message id and start time, and no type yields a plain query filtered only by the
 * other party.
 */
package br.com.lanbevio.mypush.v2.chat.utils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * This class is used to add the mam feature support on the XMPP protocol
 */

public class XEP0313IQ extends IQ {
    /**
     * Page size written into the rsm max element of both paged queries.
     */
    public static final int MAX = 20;
    /**
     * Used only as the with filter in the query XML; it is separate from the packet's own
     * recipient, which these constructors do not set.
     */
    private String to;
    private String messageId;
    private String timestamp;
    private RequestType requestType;

    /**
     * Constructor with specific information required in RequestType.BEFORE or RequestType.AFTER
     *
     * @param to
     * @param messageId
     * @param timestamp
     * @param requestType
     */
    public XEP0313IQ(String to, String messageId, String timestamp, RequestType requestType) {
        this.to = to;
        this.messageId = messageId;
        this.timestamp = timestamp;
        this.requestType = requestType;
        // Paged queries are sent as type SET; the one-argument constructor leaves the IQ type at
        // its default.
        super.setType(Type.SET);
    }

    /**
     * Constructor with public JID information
     *
     * @param to
     */
    public XEP0313IQ(String to) {
        this.to = to;
    }

    /**
     * With requestType null, as after the one-argument constructor, neither enum value matches and
     * the non-paged query is produced.
     */
    @Override
    public String getChildElementXML() {

        String request;

        if (requestType == RequestType.BEFORE) {
            request = getStringRequestBefore();
        } else if (requestType == RequestType.AFTER) {
            request = getStringRequestAfter();
        } else {
            request = getStringRequestAll();
        }

        return request;
    }

    public String getStringRequestBefore() {
        // Every inserted value goes through escapeForXML so a JID, id or timestamp containing
        // characters such as & or < cannot break the element.
        return "  <query xmlns='urn:xmpp:mam:1'>" +
                "      <x xmlns='jabber:x:data' type='submit'>" +
                "        <field var='FORM_TYPE' type='hidden'>" +
                "          <value>urn:xmpp:mam:1</value>" +
                "        </field>" +
                "        <field var='with'> " +
                "          <value>" + StringUtils.escapeForXML(to) + "</value>" +
                "        </field>" +
                "        <field var='end'><value>" + StringUtils.escapeForXML(timestamp) + "</value></field>" +
                "      </x>" +
                "      <set xmlns='http://jabber.org/protocol/rsm'>" +
                "         <max>" + MAX + "</max>" +
                "         <before>" + StringUtils.escapeForXML(messageId) + "</before>" +
                "      </set>" +
                "  </query>";
    }

    public String getStringRequestAfter() {
        return "  <query xmlns='urn:xmpp:mam:1'>" +
                "      <x xmlns='jabber:x:data' type='submit'>" +
                "        <field var='FORM_TYPE' type='hidden'>" +
                "          <value>urn:xmpp:mam:1</value>" +
                "        </field>" +
                "        <field var='with'> " +
                "          <value>" + StringUtils.escapeForXML(to) + "</value>" +
                "        </field>" +
                "        <field var='start'><value>" + StringUtils.escapeForXML(timestamp) + "</value></field>" +
                "      </x>" +
                "      <set xmlns='http://jabber.org/protocol/rsm'>" +
                "         <max>" + MAX + "</max>" +
                "         <after>" + StringUtils.escapeForXML(messageId) + "</after>" +
                "      </set>" +
                "  </query>";
    }

    public String getStringRequestAll() {
        return "  <query xmlns='urn:xmpp:mam:tmp'>" +
                "      <with>" + StringUtils.escapeForXML(to) + "</with>" +
                "  </query>";
    }

    public enum RequestType {
        BEFORE, AFTER
    }
}
