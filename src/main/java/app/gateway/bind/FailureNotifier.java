/*
 * Runnable that hands a raw failure message to the binder's bind callback; the binder posts it to
 * its main-looper handler only after checking that the callback is set.
 */
package app.gateway.bind;

public class FailureNotifier implements Runnable {
    public final GatewayBinder binder;
    public final String message;

    public FailureNotifier(GatewayBinder binder, String message) {
        this.binder = binder;
        this.message = message;
    }

    @Override
    public void run() {
        binder.callback.onFailure(message);
    }
}
