/*
 * Moves HttpTask's outcome from the worker thread onto the looper given at construction, so the
 * SDK callback runs there and not on the pool.
 */
package app.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.smartcloudmobilesdk.net.ResponseCallback;

/**
 * Delivers HttpTask's messages to the callback on its looper: 0 start, 1 finish, 2 success (the
 * response text), 3 failure (the reason).
 */
public class ResponseHandler extends Handler {
    public final ResponseCallback callback;

    public ResponseHandler(Looper looper, ResponseCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        // With no callback, every message is consumed and dropped.
        if (callback == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                callback.onStart();
                break;
            case 1:
                callback.onFinish();
                break;
            case 2:
                callback.onSuccess((String) msg.obj);
                break;
            case 3:
                callback.onFailure((String) msg.obj);
                break;
            // Codes other than 0 to 3 are ignored.
            default:
                break;
        }
    }
}
