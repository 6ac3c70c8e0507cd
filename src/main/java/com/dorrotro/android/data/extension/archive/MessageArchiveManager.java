package com.dorrotro.android.data.extension.archive;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.connection.ConnectionManager;
import com.dorrotro.xmpp.archive.SaveMode;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The server's message archive (XEP-0313, paged with XEP-0059).
 */
public class MessageArchiveManager {

    public static final String NAMESPACE = "urn:xmpp:mam:1";

    private static final MessageArchiveManager instance;

    static {
        instance = new MessageArchiveManager();
        Application.getInstance().addManager(instance);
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
     * Asks the archive for the last count messages with the user, skipping the newest skip ones;
     * they arrive as archived messages. Nothing is asked while the account is offline.
     */
    public void requestHistory(String account, final String user, final int count, final int skip) {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns='" + NAMESPACE + "'><x xmlns='jabber:x:data' type='submit'>"
                        + "<field var='FORM_TYPE' type='hidden'><value>" + NAMESPACE + "</value></field>"
                        + "<field var='with'><value>" + StringUtils.escapeForXML(user) + "</value></field></x>"
                        + "<set xmlns='http://jabber.org/protocol/rsm'><max>" + (count + skip) + "</max>"
                        + "<before/></set></query>";
            }
        };
        iq.setType(IQ.Type.SET);
        try {
            ConnectionManager.getInstance().sendPacket(account, iq);
        } catch (NetworkException e) {
            // The history is asked for again when the chat is next opened.
        }
    }
}
