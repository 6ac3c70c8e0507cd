/*
 * Wraps Smack's StringUtils address parsers so that a null JID gives null instead of reaching the
 * parser.
 */
package com.dorrotro.xmpp.address;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Parts of a JID "name@server/resource"; a missing part gives "".
 */
public class Jid {

    private Jid() {
    }

    /**
     * "name@server" without the resource.
     */
    public static String getBareAddress(String jid) {
        // For "name@server/resource" this gives "name@server"; RosterManager uses it to key
        // contacts without a resource.
        return jid == null ? null : StringUtils.parseBareAddress(jid);
    }

    public static String getName(String jid) {
        return jid == null ? null : StringUtils.parseName(jid);
    }

    public static String getServer(String jid) {
        return jid == null ? null : StringUtils.parseServer(jid);
    }

    public static String getResource(String jid) {
        return jid == null ? null : StringUtils.parseResource(jid);
    }
}
