package com.dorrotro.android.data.account;

/**
 * A kind of account: the server its users live on and how to reach it.
 */
public class AccountType {

    private final String name;
    private final String host;
    private final int port;
    private final String serverName;

    public AccountType(String name, String host, int port, String serverName) {
        this.name = name;
        this.host = host;
        this.port = port;
        this.serverName = serverName;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServerName() {
        return serverName;
    }
}
