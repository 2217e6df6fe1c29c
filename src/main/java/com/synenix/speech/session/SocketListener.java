/*
 * Receives the relay connection's outcomes from SocketClient; onConnectFailed also covers a failed
 * heartbeat.
 */
package com.synenix.speech.session;

//socket监听接口
interface SocketListener {
	void onConnected();
    void onConnectFailed();
    void onDisconnected();
}
