/*
 * Holds one account's identity and connection settings and answers the ConnectionItem getters from
 * them. User, server and resource come from fields, while host and port come from the account
 * type. Identity and type are final; the password and the enabled flag change only through
 * package-private setters.
 */
package com.dorrotro.android.data.account;

import com.dorrotro.android.data.connection.ConnectionItem;

/**
 * An XMPP account: "user@server/resource", its password and whether it is enabled.
 */
public class AccountItem extends ConnectionItem {

    private final String userName;
    private final String serverName;
    private final String resource;
    private final AccountType accountType;
    private String password;
    private boolean enabled;
    private boolean syncable;
    private boolean storePassword;

    /**
     * Package-private, so only classes in this package can create accounts. No argument is checked
     * here.
     */
    AccountItem(String userName, String serverName, String resource, AccountType accountType,
                String password, boolean enabled, boolean syncable, boolean storePassword) {
        this.userName = userName;
        this.serverName = serverName;
        this.resource = resource;
        this.accountType = accountType;
        this.password = password;
        this.enabled = enabled;
        this.syncable = syncable;
        this.storePassword = storePassword;
    }

    public String getAccount() {
        return userName + "@" + serverName + "/" + resource;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getServerName() {
        return serverName;
    }

    @Override
    public String getResource() {
        return resource;
    }

    @Override
    public String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getHost() {
        // Host and port come from accountType, not from serverName, so the host that is connected
        // to can differ from the server in the account string.
        return accountType.getHost();
    }

    @Override
    public int getPort() {
        return accountType.getPort();
    }

    public AccountType getAccountType() {
        return accountType;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSyncable() {
        return syncable;
    }

    public boolean isStorePassword() {
        return storePassword;
    }

    public ArchiveMode getArchiveMode() {
        // Always local, whatever the account or its type.
        return ArchiveMode.local;
    }
}
