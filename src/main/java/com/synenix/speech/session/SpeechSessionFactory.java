package com.synenix.speech.session;

import android.content.Context;

/**
 * Keeps only the application context, so sessions do not hold the caller's Activity.
 */
public final class SpeechSessionFactory {
    private final Context context;
    private StatusFormatter listener = null;
    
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
    	SpeechController session = new SpeechSession(context, euiotAppId, euiotToken, euiotHouseId, debug);
    	session.setListener(listener);
    	return session;
    }
    
    /**
     * Returns this so calls can be chained.
     */
    public SpeechSessionFactory setListener(StatusFormatter listener) {
        this.listener = listener;
        return this;
    }
}
