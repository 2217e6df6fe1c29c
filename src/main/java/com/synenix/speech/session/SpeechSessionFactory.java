package com.synenix.speech.session;

import android.content.Context;

/**
 * Keeps only the application context, so sessions do not hold the caller's Activity.
 */
public final class SpeechSessionFactory {
    private final Context context;
    private StatusFormatter listener = null;
    private String serverAddress = null;
    private int serverPort = 10000;
    private String serviceUrl = null;
    
    public SpeechSessionFactory(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        
        this.context = context.getApplicationContext();
    }

    /**
     * Each session gets the listener set at this moment, and it must be non-null because
     * ListenerHandler calls into it. Later setListener calls do not affect existing sessions.
     */
    public SpeechController createSession(String euiotAppId, String euiotToken, String euiotHouseId, boolean debug) {
    	SpeechHelper.getInstance().setServiceUrl(serviceUrl);
    	SpeechSession session = new SpeechSession(context, euiotAppId, euiotToken, euiotHouseId, debug);
    	session.setListener(listener);
    	session.setServerAddress(serverAddress, serverPort);
    	return session;
    }
    
    /**
     * The host each new session relays its events to over TCP (one JSON message a line). Without
     * an address the sessions open no socket.
     */
    public SpeechSessionFactory setServerAddress(String address, int port) {
        this.serverAddress = address;
        this.serverPort = port;
        return this;
    }

    /**
     * The cloud recogniser each new session uploads to; without one, the account file's ServiceUrl.
     */
    public SpeechSessionFactory setServiceUrl(String url) {
        this.serviceUrl = url;
        return this;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SpeechSessionFactory setListener(StatusFormatter listener) {
        this.listener = listener;
        return this;
    }
}
