package com.dorrotro.android.data.connection;

import com.alrerex.mobile.R;

/**
 * Represent current connection state.
 *
 */
public enum ConnectionState {
    /**
     * Manager is disconnected and wait for signal to perform connection.
     */
    offline,
    /**
     * Manager is disconnected will try to reconnect in some seconds.
     */
    waiting,
    /**
     * Manager is trying to establish TCP connection.
     */
    connecting,
    /**
     * Manager is trying to perform authentication.
     */
    authentication,
    /**
     * Connection is established.
     */
    connected;

    /**
     * Only the connected state counts; authentication is still in progress.
     */
    public boolean isConnected() {
        return this == connected;
    }

    /**
     * Every state but offline is connectable, including waiting, connecting and authentication.
     */
    public boolean isConnectable() {
        return this != offline;
    }

    /**
     * A new constant needs its own branch here, or this throws IllegalStateException.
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
            throw new IllegalStateException();
        }
    }
}
