package com.dorrotro.android.data.connection;

import com.dorrotro.android.data.BaseManagerInterface;

/**
 * Managers told on the UI thread when a connection has logged in.
 */
public interface OnConnectedListener extends BaseManagerInterface {
    void onConnected(ConnectionItem connection);
}
