/*
 * Tracks the open connection threads of the accounts, sends packets through them and fans their
 * events out to the registered managers. It is built and registered with Application at class
 * load, where Smack extension providers for file, location and contact elements are also
 * installed. ConnectionItem and ConnectionThread report each thread's start and stop, keeping
 * managedConnections current; connected and disconnect events go to manager listeners, and a
 * disconnect schedules a retry. Packets, delivered on the UI thread by ConnectionThread, go to the
 * archive listener when they carry an archive result and always to every OnPacketListener manager.
 */
package com.dorrotro.android.data.connection;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.NetworkException;
import com.dorrotro.android.data.account.AccountItem;
import com.dorrotro.android.data.account.AccountManager;
import com.dorrotro.android.data.extension.archive.MessageArchiveManager;
import com.dorrotro.android.data.extension.file.AttributeExtensionProvider;
import com.dorrotro.android.data.extension.file.ContactExtension;
import com.dorrotro.android.data.extension.file.ContactMessageProvider;
import com.dorrotro.android.data.extension.file.FileExtension;
import com.dorrotro.android.data.extension.file.LocationExtension;
import com.dorrotro.androiddev.R;
import com.dorrotro.xmpp.address.Jid;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the connections of the enabled accounts, sends packets through them and hands what they
 * receive to the managers.
 */
public class ConnectionManager {

    /**
     * Pause before an enabled account whose connection failed is connected again.
     */
    private static final long RECONNECT_DELAY = 10000;

    private static final ConnectionManager instance;

    static {
        instance = new ConnectionManager();
        Application.getInstance().addManager(instance);
        // Providers are installed once, the first time this class is touched.
        ProviderManager providers = ProviderManager.getInstance();
        providers.addExtensionProvider(FileExtension.ELEMENT_NAME, FileExtension.NAMESPACE,
                new AttributeExtensionProvider());
        providers.addExtensionProvider(LocationExtension.ELEMENT_NAME, LocationExtension.NAMESPACE,
                new AttributeExtensionProvider());
        providers.addExtensionProvider(ContactExtension.ELEMENT_NAME, ContactExtension.NAMESPACE,
                new ContactMessageProvider());
    }

    /**
     * Every read and write of this list synchronizes on the list itself.
     */
    private final List<ConnectionThread> managedConnections = new ArrayList<ConnectionThread>();

    /**
     * A single listener; setting one replaces the last, and null leaves archive results to the
     * packet listeners alone.
     */
    private OnHistorycalReciveListener onHistorycalReciveListener;

    public static ConnectionManager getInstance() {
        return instance;
    }

    private ConnectionManager() {
    }

    public Collection<ConnectionThread> getManageredConnection() {
        synchronized (managedConnections) {
            // Copied under the lock so callers can iterate without holding it.
            return Collections.unmodifiableCollection(new ArrayList<ConnectionThread>(managedConnections));
        }
    }

    /**
     * Brings every account's connection in line with whether the account is enabled.
     */
    public void updateConnections() {
        AccountManager accountManager = AccountManager.getInstance();
        // Runs over all accounts, not only enabled ones, so disabled accounts get disconnected.
        for (String account : accountManager.getAllAccounts())
            accountManager.getAccount(account).updateConnection();
    }

    public void setOnHistorycalReciveListener(OnHistorycalReciveListener listener) {
        this.onHistorycalReciveListener = listener;
    }

    /**
     * @throws NetworkException when the account is not connected.
     */
    public void sendPacket(String account, Packet packet) throws NetworkException {
        AccountItem accountItem = AccountManager.getInstance().getAccount(account);
        ConnectionThread connectionThread = accountItem == null ? null : accountItem.getConnectionThread();
        // A thread exists from the start of connecting, so the state check also refuses sends
        // while it is still connecting or authenticating.
        if (connectionThread == null || !accountItem.getState().isConnected())
            throw new NetworkException(R.string.account_state_offline);
        try {
            connectionThread.getXMPPConnection().sendPacket(packet);
        } catch (IllegalStateException e) {
            // A connection lost after the check surfaces from Smack as IllegalStateException and
            // is rethrown as the same offline error.
            throw new NetworkException(R.string.account_state_offline, e);
        }
    }

    void onConnectionStarted(ConnectionThread thread) {
        synchronized (managedConnections) {
            managedConnections.add(thread);
        }
    }

    void onConnectionStopped(ConnectionThread thread) {
        synchronized (managedConnections) {
            managedConnections.remove(thread);
        }
    }

    void onConnected(ConnectionThread thread) {
        for (OnConnectedListener listener : Application.getInstance().getManagers(OnConnectedListener.class))
            listener.onConnected(thread.getConnectionItem());
    }

    void onDisconnect(ConnectionThread thread) {
        final ConnectionItem item = thread.getConnectionItem();
        for (OnDisconnectListener listener : Application.getInstance().getManagers(OnDisconnectListener.class))
            listener.onDisconnect(item);
        // After RECONNECT_DELAY (10000 ms) the item is updated again; onConnectionFailed has
        // cleared its thread, so an item still enabled gets a new one and a disabled item is
        // simply disconnected. Nothing runs while the app is closing.
        Application.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                if (!Application.getInstance().isClosing())
                    item.updateConnection();
            }
        }, RECONNECT_DELAY);
    }

    void processPacket(ConnectionThread thread, Packet packet) {
        // Packets from a thread the item no longer holds as its current one are dropped.
        if (thread.getConnectionItem().getConnectionThread() != thread)
            return;
        String bareAddress = Jid.getBareAddress(packet.getFrom());
        // Archive results reach the history listener in addition to the packet listeners below,
        // not instead of them.
        if (packet instanceof Message && onHistorycalReciveListener != null
                && packet.getExtension("result", MessageArchiveManager.NAMESPACE) != null)
            onHistorycalReciveListener.onHistorycalRecive((Message) packet);
        for (OnPacketListener listener : Application.getInstance().getManagers(OnPacketListener.class))
            listener.onPacket(thread.getConnectionItem(), bareAddress, packet);
    }

    /**
     * Told of each archived message (XEP-0313) that arrives.
     */
    public interface OnHistorycalReciveListener {
        void onHistorycalRecive(Message message);
    }
}
