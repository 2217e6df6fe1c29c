/*
 * Runnable that hands a scan result list to the controller's scan callback when the controller's
 * handler runs it.
 */
package app.gateway.bind;

import java.util.List;

public class ScanResultPoster implements Runnable {

    public final List devices;
    public final GatewayController owner;

    public ScanResultPoster(GatewayController gc, List list) {
        owner = gc;
        devices = list;
    }

    @Override
    public void run() {
        owner.scanCallback.onScanResult(devices);
    }

}
