package com.dorrotro.android.data.connection;

import com.dorrotro.androiddev.R;

/**
 * State of connection.
 *
 */
public enum ConnectionState {

    /**
     * Connection is inactive.
     */
    offline,
    /**
     * Connection is waiting for resource.
     */
    waiting,
    /**
     * Connection is in progress.
     */
    connecting,
    /**
     * Authentication in progress.
     */
    authentication,
    /**
     * Connection is active.
     */
    connected;
    /**
     * Whether connection is active.
     */
    public boolean isConnected() {
        return this == connected;
    }

    /**
     * Every state except offline counts as connectable, so waiting, connecting and authentication
     * also return true.
     */
    public boolean isConnectable() {
        return this != offline;
    }


    /**
     * @return Resource identifier for this state description.
     */
    public int getStringId() {
        if (this == offline) {
            return R.string.account_state_offline;
        } else if (this == waiting) {
            return R.string.account_state_waiting;
        } else if (this == connecting) {
            return R.string.account_state_connecting;
        } else if (this == authentication) {
            return R.string.account_state_authentication;
        } else if (this == connected) {
            return R.string.account_state_connected;
        } else {
            // Reached only if a constant is added without a matching branch above.
            throw new IllegalStateException();
        }
    }

}
