/*
 * Keeps track of which accounts have received their roster, and turns Smack roster events into UI
 * notifications. When an account connects, it attaches a RosterListener to that connection's
 * roster, marks the account as received and sends an empty change. After that, each add, update,
 * delete or presence event becomes a list of ChatContact entities for bare addresses, which is
 * handed to every OnContactChangedListener on the UI thread. Disconnecting clears the account's
 * mark. The single instance registers itself with Application when the class loads.
 */
package com.dorrotro.android.data.roster;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.connection.ConnectionItem;
import com.dorrotro.android.data.connection.OnConnectedListener;
import com.dorrotro.android.data.connection.OnDisconnectListener;
import com.dorrotro.android.data.entity.BaseEntity;
import com.dorrotro.android.data.message.ChatContact;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Follows the roster of each connected account and tells the OnContactChangedListener UI
 * listeners when its entries or their presence change.
 */
public class RosterManager implements OnConnectedListener, OnDisconnectListener {

    private static final RosterManager instance;

    static {
        // Creating and registering the instance in the static block means the manager receives
        // connection events as soon as anything first touches the class.
        instance = new RosterManager();
        Application.getInstance().addManager(instance);
    }

    /**
     * Holds the accounts marked between onConnected and onDisconnect; isRosterReceived reads it.
     */
    private final Set<String> rosterReceived = new HashSet<String>();

    public static RosterManager getInstance() {
        return instance;
    }

    private RosterManager() {
    }

    /**
     * Whether the connected account has received its roster.
     */
    public boolean isRosterReceived(String account) {
        return rosterReceived.contains(account);
    }

    @Override
    public void onConnected(ConnectionItem connection) {
        // Only account connections have a roster to follow, so other ConnectionItems are ignored.
        if (!(connection instanceof AccountItem))
            return;
        final String account = ((AccountItem) connection).getAccount();
        Roster roster = connection.getConnectionThread().getXMPPConnection().getRoster();
        roster.addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> addresses) {
                onChanged(account, addresses);
            }

            @Override
            public void entriesUpdated(Collection<String> addresses) {
                onChanged(account, addresses);
            }

            @Override
            public void entriesDeleted(Collection<String> addresses) {
                onChanged(account, addresses);
            }

            @Override
            public void presenceChanged(Presence presence) {
                ArrayList<String> addresses = new ArrayList<String>();
                // getFrom carries the full address with its resource. onChanged reduces it to the
                // bare address, so presence from any resource names the same contact.
                addresses.add(presence.getFrom());
                onChanged(account, addresses);
            }
        });
        // The mark is set after the listener is attached. The empty change that follows lets
        // listeners refresh without naming any contact.
        rosterReceived.add(account);
        onChanged(account, new ArrayList<String>());
    }

    @Override
    public void onDisconnect(ConnectionItem connection) {
        if (connection instanceof AccountItem)
            rosterReceived.remove(((AccountItem) connection).getAccount());
    }

    /**
     * Called from Smack's threads; the listeners are told on the UI thread.
     */
    private void onChanged(String account, Collection<String> addresses) {
        // The entities are built on the calling thread, and onChanged does not touch the list
        // again after posting it, so only the UI thread reads it from then on.
        final Collection<BaseEntity> entities = new ArrayList<BaseEntity>();
        for (String address : addresses)
            entities.add(new ChatContact(account, com.dorrotro.xmpp.address.Jid.getBareAddress(address)));
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (OnContactChangedListener listener
                        : Application.getInstance().getUIListeners(OnContactChangedListener.class))
                    listener.onContactsChanged(entities);
            }
        });
    }
}
