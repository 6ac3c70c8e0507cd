/*
 * Wraps one Smack XMPPConnection for a ConnectionItem and runs its connect and login on a thread
 * of its own. start marks the item connecting and starts that thread; success or failure is posted
 * back to the UI thread, where the item becomes connected and ConnectionManager.onConnected runs,
 * or onFailed calls the item's onConnectionFailed and the manager's onDisconnect, which schedules
 * a retry. The volatile closed flag, set by shutdown and onFailed, keeps later packets and a late
 * login from being handed on. An instance is used for one attempt; a retry goes through
 * updateConnection, which builds a new one.
 */
package com.dorrotro.android.data.connection;

import com.dorrotro.android.data.Application;
import com.dorrotro.android.data.LogManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Packet;

/**
 * Opens, authenticates and keeps one XMPP connection of a ConnectionItem on a thread of its own.
 * Received packets and state changes are handed to ConnectionManager on the UI thread.
 */
public class ConnectionThread {

    private final ConnectionItem connectionItem;

    private final XMPPConnection xmppConnection;

    /**
     * Volatile because it is written on the UI thread and read on the network thread and in posted
     * runnables.
     */
    private volatile boolean closed;

    ConnectionThread(ConnectionItem connectionItem) {
        this.connectionItem = connectionItem;
        ConnectionConfiguration configuration = new ConnectionConfiguration(
                connectionItem.getHost(), connectionItem.getPort(), connectionItem.getServerName());
        // Logs in and talks only over TLS (STARTTLS); a server that offers no TLS is refused.
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        configuration.setSASLAuthenticationEnabled(true);
        // Smack's own reconnection is off; retries are driven by ConnectionManager's delayed
        // updateConnection instead.
        configuration.setReconnectionAllowed(false);
        configuration.setCompressionEnabled(false);
        xmppConnection = new XMPPConnection(configuration);
    }

    public ConnectionItem getConnectionItem() {
        return connectionItem;
    }

    public XMPPConnection getXMPPConnection() {
        return xmppConnection;
    }

    void start() {
        // Set on the calling thread before the network thread starts, so a sendPacket during the
        // attempt sees an unconnected state.
        connectionItem.setState(ConnectionState.connecting);
        final Application application = Application.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    xmppConnection.connect();
                    // A null filter passes every packet; each is posted to the UI thread and
                    // dropped if the thread has been closed by then.
                    xmppConnection.addPacketListener(new PacketListener() {
                        @Override
                        public void processPacket(final Packet packet) {
                            application.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!closed)
                                        ConnectionManager.getInstance().processPacket(ConnectionThread.this, packet);
                                }
                            });
                        }
                    }, null);
                    // Only an error close acts; a normal close, as caused by shutdown, and the
                    // reconnect callbacks do nothing since reconnection is off.
                    xmppConnection.addConnectionListener(new ConnectionListener() {
                        @Override
                        public void connectionClosed() {
                        }

                        @Override
                        public void connectionClosedOnError(Exception e) {
                            LogManager.exception(ConnectionThread.this, e);
                            onFailed();
                        }

                        @Override
                        public void reconnectingIn(int seconds) {
                        }

                        @Override
                        public void reconnectionSuccessful() {
                        }

                        @Override
                        public void reconnectionFailed(Exception e) {
                        }
                    });
                    connectionItem.setState(ConnectionState.authentication);
                    xmppConnection.login(connectionItem.getUserName(), connectionItem.getPassword(),
                            connectionItem.getResource());
                } catch (XMPPException e) {
                    LogManager.exception(ConnectionThread.this, e);
                    shutdown();
                    onFailed();
                    return;
                }
                application.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the item dropped this thread while login was running, the new
                        // connection is closed instead of being marked connected.
                        if (closed) {
                            shutdown();
                            return;
                        }
                        connectionItem.setState(ConnectionState.connected);
                        ConnectionManager.getInstance().onConnected(ConnectionThread.this);
                    }
                });
            }
        }, "ConnectionThread " + connectionItem.getUserName()).start();
    }

    private void onFailed() {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once disconnect has cleared or replaced the item's thread and shut this one
                // down, a failure is ignored and no retry is scheduled; a closed thread the item
                // still holds, as after the shutdown in the catch, is still reported.
                if (closed && connectionItem.getConnectionThread() != ConnectionThread.this)
                    return;
                // On a second failure the item's thread is null by then, so the check above
                // returns and the failure is reported at most once.
                closed = true;
                connectionItem.onConnectionFailed(ConnectionThread.this);
                ConnectionManager.getInstance().onDisconnect(ConnectionThread.this);
            }
        });
    }

    /**
     * Closes the connection; nothing it receives afterwards is handed on.
     */
    void shutdown() {
        // Closed is set at once, before the disconnect, which runs in the background because it
        // does network I/O, and only when the connection is up.
        closed = true;
        Application.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                if (xmppConnection.isConnected())
                    xmppConnection.disconnect();
            }
        });
    }
}
