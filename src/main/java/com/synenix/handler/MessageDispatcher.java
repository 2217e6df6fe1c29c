/*
 * Delivers messages to the subclass's onMessage, either queued through a Handler or called
 * directly. The Handler keeps only a weak reference to its dispatcher, so queued messages do not
 * hold it in memory and are dropped once it is collected.
 */
package com.synenix.handler;

import android.os.Handler;
import android.os.Message;

import com.synenix.common.Utils;
import com.synenix.sdk.Toggle;

import java.lang.ref.WeakReference;

public abstract class MessageDispatcher {
	public Toggle delegate;
    private Handler handler = null;

    public MessageDispatcher(Toggle toggle) {
    	if(toggle == null){
			return;
		}
        this.delegate = toggle;
        // The Handler is created only when the toggle is enabled at construction, and it binds to
        // the constructing thread's Looper.
        if (this.delegate.getEnabled()) {
            handler = new WeakMessageHandler(MessageDispatcher.this);
        }
    }

    public void dispatchMessage(Message message) {
    	if(this.delegate == null){
			return;
		}
        // When disabled, or under JUnit, onMessage runs synchronously on the caller's thread.
        if (this.delegate.getEnabled() && !Utils.isRunWithJunit()) {
            handler.sendMessage(message);
        } else {
            onMessage(message);
        }
    }

    public abstract void onMessage(Message message);

    static class WeakMessageHandler extends Handler {
        WeakReference<MessageDispatcher> ownerRef;

        public WeakMessageHandler(MessageDispatcher owner) {
            ownerRef = new WeakReference<MessageDispatcher>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageDispatcher owner = ownerRef.get();
            if (owner == null) {
                return;
            }
            try {
            	owner.onMessage(msg);
            } catch (NullPointerException npe) {
            }
        }

    }
}
