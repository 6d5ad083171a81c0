package com.dorrotro.android.data.connection;

/**
 * 连接状态监听
 *
 */
public interface OnConnectStatusListenner extends OnConnectedListener, OnDisconnectListener, OnConnectionListener {

}
