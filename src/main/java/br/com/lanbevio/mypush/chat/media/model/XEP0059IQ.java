package br.com.lanbevio.mypush.chat.media.model;

import org.jivesoftware.smack.packet.IQ;

/**
 * Archive query (urn:xmpp:mam:1) for the message history with a user, paged with
 * Result Set Management (XEP-0059).
 */
public class XEP0059IQ extends IQ {

    /**
     * At most 20 messages are requested per page.
     */
    private int max = 20;
    private long first = 0L;
    private String to;

    /**
     *
     * @param toUser Jabber Id of user you want to get history messages, used in the 'with' field of the query.
     * @param beforeTimeStamp messages before this value are requested; zero or less requests the latest ones.
     */
	public XEP0059IQ(String toUser, long beforeTimeStamp) {
        this.to = toUser;
        this.first = beforeTimeStamp;
        // The archive query is sent as an IQ of type set.
        setType(Type.SET);
    }

    @Override
    public String getChildElementXML() {
        String start;
        // A positive value pages back from that point. An empty <before/> asks Result Set
        // Management for the last page, which holds the latest messages.
        if (first > 0) {
            start = "<before>" + first + "</before>";
        } else {
            start = "<before/>";
        }
        // to fills the 'with' field, which limits the archive to the conversation with that user.
        return "<query xmlns=\"urn:xmpp:mam:1\">" +
                "<x xmlns=\"jabber:x:data\" type=\"submit\"><field var=\"FORM_TYPE\" type=\"hidden\">" +
                "<value>urn:xmpp:mam:1</value></field><field var=\"with\"><value>" + to + "</value></field>" +
                "</x>" +
                "<set xmlns=\"http://jabber.org/protocol/rsm\"><max>" + max + "</max>" + start + "</set>" +
                "</query>";
    }

}
