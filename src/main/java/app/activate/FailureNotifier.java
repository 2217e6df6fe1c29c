/*
 * Main-thread Runnable that reports a failed request for one device through
 * BindCallback.onFailure, using whatever callback the activator holds when it runs.
 */
package app.activate;

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

public class FailureNotifier implements Runnable {
    public final DeviceActivator activator;
    public final WiFiScanDevice device;
    public final String message;

    public FailureNotifier(DeviceActivator activator, WiFiScanDevice device, String message) {
        this.activator = activator;
        this.device = device;
        this.message = message;
    }

    @Override
    public void run() {
        activator.callback.onFailure(device, message);
    }
}
