/*
 * The pubsub namespaces of the patched Smack 3 the app was built on (org.jivesoftware.smackx.packet):
 * the same constants as Smack 3.2.1's org.jivesoftware.smackx.pubsub.packet.PubSubNamespace, under
 * the package the patched library gave them.
 */
package org.jivesoftware.smackx.packet;

public enum PubSubNamespace {
    BASIC, ERROR, EVENT, OWNER;

    /** The same namespace as Smack 3.2.1 names it. */
    public org.jivesoftware.smackx.pubsub.packet.PubSubNamespace toSmack() {
        return org.jivesoftware.smackx.pubsub.packet.PubSubNamespace.valueOf(name());
    }
}
