package com.dorrotro.xmpp.address;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Parts of a JID "name@server/resource". Each part is lower-cased where XMPP compares it that way;
 * a missing part gives "".
 */
public class Jid {

    private Jid() {
    }

    /**
     * "name@server" without the resource.
     */
    public static String getBareAddress(String jid) {
        return jid == null ? null : StringUtils.parseBareAddress(jid).toLowerCase();
    }

    public static String getName(String jid) {
        return jid == null ? null : StringUtils.parseName(jid).toLowerCase();
    }

    public static String getServer(String jid) {
        return jid == null ? null : StringUtils.parseServer(jid).toLowerCase();
    }

    public static String getResource(String jid) {
        return jid == null ? null : StringUtils.parseResource(jid);
    }
}
