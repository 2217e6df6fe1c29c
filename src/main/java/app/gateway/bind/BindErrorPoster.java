/*
 * GatewayBinder2.notifyError posts this Runnable to the binder's handler to deliver a bind error;
 * the binder's callback field is read only when run executes.
 */
package app.gateway.bind;

import com.jd.smartcloudmobilesdk.gateway.GatewayBindError;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

public class BindErrorPoster implements Runnable {

    public final GatewayBindError error;
    public final GatewayScanDevice sdv;
    public final GatewayBinder2 binder;

    public BindErrorPoster(GatewayBinder2 gb, GatewayScanDevice g, GatewayBindError gbe) {
        binder = gb;
        sdv = g;
        error = gbe;
    }

    @Override
    public void run() {
        binder.callback.onError(sdv, error);
    }

}
