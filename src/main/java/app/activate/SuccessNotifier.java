/*
 * Main-thread Runnable that hands one device and its BindResult to BindCallback.onSuccess. It
 * reads activator.callback at run time, so a bindDevices call made in between receives the result.
 */
package app.activate;

import com.jd.smartcloudmobilesdk.activate.BindResult;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

public class SuccessNotifier implements Runnable {
    public final DeviceActivator activator;
    public final WiFiScanDevice device;
    public final BindResult result;

    public SuccessNotifier(DeviceActivator activator, WiFiScanDevice device, BindResult result) {
        this.activator = activator;
        this.device = device;
        this.result = result;
    }

    @Override
    public void run() {
        activator.callback.onSuccess(device, result);
    }
}
