/*
 * Runnable that reports a bound scan device through the binder's onSuccess. notifySuccess posts it
 * on the main-looper handler only when the callback is set, so run reads the callback without
 * checking it again.
 */
package app.gateway.bind;

import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

public class SuccessNotifier implements Runnable {
    public final GatewayBinder binder;
    public final GatewayScanDevice scanDevice;

    public SuccessNotifier(GatewayBinder binder, GatewayScanDevice scanDevice) {
        this.binder = binder;
        this.scanDevice = scanDevice;
    }

    @Override
    public void run() {
        binder.callback.onSuccess(scanDevice);
    }
}
