package com.dorrotro.android.data.connection;

import com.dorrotro.android.data.BaseManagerInterface;

/**
 * Managers told on the UI thread when a connection has been lost.
 */
public interface OnDisconnectListener extends BaseManagerInterface {
    void onDisconnect(ConnectionItem connection);
}
