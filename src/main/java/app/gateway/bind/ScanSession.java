/*
 * Mutable state for one scan run: the product uuid and status placed in the scan request, the
 * repeating Timer that sends it, and the stopped flag that GatewayController.stopScan sets before
 * cancelling that timer.
 */
package app.gateway.bind;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;

public class ScanSession {
    public int status;
    public boolean ready;
    public Timer timer;
    public String productUuid;
    public boolean stopped;
    public Handler handler;

    public ScanSession(String productUuid, int status) {
        this.status = 0;
        this.ready = false;
        this.handler = new Handler(Looper.getMainLooper());
        this.status = status;
        // A null uuid is stored as "", so the scan request always carries a productuuid string.
        this.productUuid = productUuid == null ? "" : productUuid;
    }
}
