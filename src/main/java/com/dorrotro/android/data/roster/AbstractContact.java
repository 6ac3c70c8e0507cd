package com.dorrotro.android.data.roster;

import com.dorrotro.android.data.entity.BaseEntity;
import com.dorrotro.xmpp.address.Jid;

/**
 * A contact of an account; subclasses give its name and status from wherever they know it.
 */
public class AbstractContact extends BaseEntity {

    /**
     * Whether the contact's details have been brought in from their source.
     */
    private boolean sync = true;

    protected AbstractContact(String account, String user) {
        super(account, user);
    }

    /**
     * The name to show: the local part of the address.
     */
    public String getAbbrvName() {
        return Jid.getName(user);
    }

    public String getName() {
        return getAbbrvName();
    }

    /**
     * Whether the local part of the contact's address is the given user name.
     */
    public boolean verifyChatUsernameEquals(String userName) {
        return userName != null && userName.equalsIgnoreCase(Jid.getName(user));
    }

    public String getStatusText() {
        return "";
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }
}
