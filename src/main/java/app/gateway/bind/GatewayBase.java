/*
 * Base for gateway classes, giving each subclass a simple-name tag, its own GatewayBinder and a
 * main-looper Handler for posting results to the UI thread.
 */
package app.gateway.bind;

import android.os.Handler;
import android.os.Looper;

public class GatewayBase {
    public final String tag = this.getClass().getSimpleName();
    public GatewayBinder binder = new GatewayBinder();
    public Handler handler = new Handler(Looper.getMainLooper());
}
