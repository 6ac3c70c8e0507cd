package com.dorrotro.android.data.connection;

/**
 * Something that holds an XMPP connection: its settings, its state and the thread that runs it.
 */
public abstract class ConnectionItem {

    private ConnectionState state = ConnectionState.offline;

    private ConnectionThread connectionThread;

    public abstract String getUserName();

    public abstract String getServerName();

    public abstract String getResource();

    public abstract String getPassword();

    public abstract String getHost();

    public abstract int getPort();

    /**
     * Whether the connection should be kept up.
     */
    public abstract boolean isEnabled();

    public ConnectionState getState() {
        return state;
    }

    void setState(ConnectionState state) {
        this.state = state;
    }

    public ConnectionThread getConnectionThread() {
        return connectionThread;
    }

    /**
     * Starts a connection when the item is enabled and has none, drops it when disabled.
     */
    public void updateConnection() {
        if (isEnabled()) {
            if (connectionThread == null) {
                connectionThread = new ConnectionThread(this);
                ConnectionManager.getInstance().onConnectionStarted(connectionThread);
                connectionThread.start();
            }
        } else {
            disconnect();
        }
    }

    /**
     * Closes the current connection, if any; a later updateConnection opens a new one.
     */
    public void disconnect() {
        if (connectionThread != null) {
            ConnectionThread thread = connectionThread;
            connectionThread = null;
            ConnectionManager.getInstance().onConnectionStopped(thread);
            thread.shutdown();
        }
        state = ConnectionState.offline;
    }

    /**
     * Called on the UI thread when the connection of the thread given is lost or couldn't be
     * made. An item still enabled retries after a pause.
     */
    void onConnectionFailed(ConnectionThread thread) {
        if (thread != connectionThread)
            return;
        connectionThread = null;
        ConnectionManager.getInstance().onConnectionStopped(thread);
        state = isEnabled() ? ConnectionState.waiting : ConnectionState.offline;
    }
}
