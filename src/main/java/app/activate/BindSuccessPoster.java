/*
 * Runs on the main thread after WriteDeviceTask has written activation data to the device. It
 * builds a BindResult with status 1 from the activation reply and hands it to the caller through a
 * SuccessNotifier.
 */
package app.activate;

import com.jd.smartcloudmobilesdk.activate.BindResult;

public class BindSuccessPoster implements Runnable {
    public final WriteDeviceTask writeTask;

    public BindSuccessPoster(WriteDeviceTask writeTask) {
        this.writeTask = writeTask;
    }

    @Override
    public void run() {
        BindResult bindResult = new BindResult();
        bindResult.setBindStatus(1);
        if (writeTask.result.getBind() != null) {
            bindResult.setDeviceName(writeTask.result.getBind().getDevice_name());
        }
        // Requires the activation reply to contain an activate section, while the bind section and
        // device name are optional.
        bindResult.setFeedId(writeTask.result.getActivate().getFeed_id());
        bindResult.setDeviceMac(writeTask.device.getMac());
        if (writeTask.activator.mainHandler != null && writeTask.activator.callback != null) {
            writeTask.activator.mainHandler.post(new SuccessNotifier(writeTask.activator, writeTask.device, bindResult));
        }
    }
}
