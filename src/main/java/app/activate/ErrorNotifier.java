/*
 * Main-thread Runnable that delivers an error for one device to BindCallback.onError, reading the
 * activator's callback when it runs.
 */
package app.activate;

import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

public class ErrorNotifier implements Runnable {
    public final DeviceActivator activator;
    public final WiFiScanDevice device;
    public final String error;

    public ErrorNotifier(DeviceActivator activator, WiFiScanDevice device, String error) {
        this.activator = activator;
        this.device = device;
        this.error = error;
    }

    @Override
    public void run() {
        activator.callback.onError(device, error);
    }
}
