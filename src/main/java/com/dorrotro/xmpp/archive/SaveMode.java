package com.dorrotro.xmpp.archive;

/**
 * How the archive keeps the messages of a chat: fls keeps none, body keeps their bodies.
 */
public enum SaveMode {
    fls,
    body
}
