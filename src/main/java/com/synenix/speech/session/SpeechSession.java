/*
 * Runs one speech session by joining the shared SpeechHelper, a SocketClient relay and a
 * ListenerHandler around the app's StatusFormatter. start and stop drive a small state counter
 * through advanceState, and each step reports status 9, 10 or 11 to the relay when it is
 * connected. setListener must come before start, which hands the current handler to a fresh
 * ProtocolCallback. connect must follow start, since socketClient exists only after start.
 */
package com.synenix.speech.session;

import android.content.Context;
import android.text.TextUtils;

class SpeechSession implements SpeechController {
	private SocketClient socketClient = null;
	private SpeechHelper speechHelper = null;
	private ListenerHandler listener = null;
	private ProtocolCallback callback = null;
    private String serverAddress= null;
    private int serverPort = 10000;

	private int state = 0;

	public SpeechSession(Context context, String euiotAppId, String euiotToken, String euiotHouseId, boolean debug) {
		speechHelper = SpeechHelper.getInstance();
		speechHelper.setCredentials(euiotAppId, euiotToken, euiotHouseId, debug);
		// Credentials are set before init because init reads them.
		speechHelper.init(context);		
	}

	/**
	 * The host the session relays its events to; without an address connect() does nothing.
	 */
	void setServerAddress(String address, int port) {
		this.serverAddress = address;
		this.serverPort = port;
	}

	private void reportStatus(int status) {
		if (socketClient != null && socketClient.isConnected()) {
			ProtocolMessage message = new ProtocolMessage();
			message.setType(status);
			message.setMessage("");
			socketClient.sendMessage(message);
		}
	}

	private void connectSocket(String address, int port) {
		// Connection events reach the app through the handler: connected as code 100 (onConnect),
		// failed as 101 (onConnectFailed) and closed as 102 (onDisconnect).
		socketClient.setListener(new SocketListener() {
			@Override
			public void onConnected() {
				if (listener != null) {
					listener.sendEnd();
				}
			}
			
			@Override
			public void onConnectFailed() {
				if (listener != null) {
					listener.sendWakeUp();
				}
			}
			@Override
			public void onDisconnected() {
				if (listener != null) {
					listener.sendVadEnd();
				}
			}
		});
		socketClient.connect(address, port);
	}

	/**
	 * Start with state 0 reports 9, configures and moves to 1. A stop then reports 10 and calls
	 * startEngine, and a second stop reports 11 and calls stopEngine. A start after that resets 2
	 * to 0 and configures again, while a start with state 1 runs the step-1 branch.
	 */
	private void advanceState() {
		switch (state) {
		case 0:
			reportStatus(9);
			speechHelper.configure();
			state = 1;
			return;
		case 1:
			reportStatus(10);
			speechHelper.startEngine();
			return;
		case 2:
			reportStatus(11);
			speechHelper.stopEngine();
			return;
		}
	}
	
	@Override
	public void connect() {
		// Does nothing while no server address is set. The port defaults to 10000.
		if(!TextUtils.isEmpty(serverAddress)){
			connectSocket(serverAddress, serverPort);
		}
	}

	@Override
	public void setListener(StatusFormatter listener) {
		this.listener = new ListenerHandler(listener);
	}

	@Override
	public void stop() {
		// The first stop ends the recording and lets the recognition finish; a later one
		// releases the engine.
		advanceState();
		state = 2;
	}

	@Override
	public void start() {
		// Each start builds a new socket client, so connect is needed again after it.
		socketClient = new SocketClient();
		callback = new ProtocolCallback();
		callback.setListener(listener);
		callback.setSocketClient(socketClient);
		speechHelper.setSessionCallback(callback);
		if (state == 2) {
			state = 0;
		}
		advanceState();
	}
	
	@Override
	public void release() {
		if (socketClient != null) {
			socketClient.stop();
		}
		speechHelper.release();
	}
}
