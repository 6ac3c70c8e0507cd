/*
 * The pubsub IQ of the patched Smack 3 the app was built on (org.jivesoftware.smackx.packet):
 * Smack 3.2.1's org.jivesoftware.smackx.pubsub.packet.PubSub under the package the patched library
 * gave it.
 */
package org.jivesoftware.smackx.packet;

public class PubSub extends org.jivesoftware.smackx.pubsub.packet.PubSub {
}
