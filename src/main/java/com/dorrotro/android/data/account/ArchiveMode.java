package com.dorrotro.android.data.account;

/**
 * Where an account keeps its messages: local keeps them in the local database too, server leaves
 * them to the server's archive only.
 */
public enum ArchiveMode {
    local,
    server;

    public boolean saveLocally() {
        return this == local;
    }
}
