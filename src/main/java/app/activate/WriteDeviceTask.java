/*
 * Writes the activation command to the device through JDSmartConfig.CmdExec on a worker thread,
 * repeating until the device's reply has code "0" or the activator's retry counter reaches 5. On
 * success it posts a BindSuccessPoster. On a final non-zero code it asks the server through
 * requestBind to drop the binding and reports the code and msg through onError. A thrown error is
 * reported with code -1, and the finally block frees the MAC in activatingMacs on every path.
 */
package app.activate;

import com.jd.smartcloudmobilesdk.activate.ActiveBindResult;
import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

import org.json.JSONObject;

public class WriteDeviceTask implements Runnable {
    public final DeviceActivator activator;
    public final String command;
    public final ActiveBindResult result;
    public final WiFiScanDevice device;

    public WriteDeviceTask(DeviceActivator activator, String command, ActiveBindResult result, WiFiScanDevice device) {
        this.activator = activator;
        this.command = command;
        this.result = result;
        this.device = device;
    }

    @Override
    public void run() {
        // Starts at "-1" so the loop runs at least once while the counter is below 5.
        String code = "-1";
        String msg = "";
        try {
            String feedback;
            // retry writing until the device reports success, at most five attempts
            while (!"0".equals(code) && activator.retryCount < 5) {
                activator.retryCount++;
                feedback = JDSmartConfig.getInstance().CmdExec(command);
                StringBuilder sb = new StringBuilder();
                sb.append("write2Device 次数 = ");
                sb.append(activator.retryCount);
                sb.append(" result = ");
                sb.append(feedback);
                sb.toString();
                // A reply that is not JSON throws. The catch block then reports an error, and the
                // finally block runs.
                JSONObject json = new JSONObject(feedback);
                code = json.optString("code");
                msg = json.optString("msg");
            }
            // Reset so that the next task starts from zero, because the counter belongs to the
            // activator and not to this task.
            activator.retryCount = 0;
            if ("0".equals(code)) {
                new StringBuilder().append("activate device 尝试了").append(activator.retryCount).append("次 写入成功").toString();
                activator.mainHandler.post(new BindSuccessPoster(this));
            } else {
                // Requires the activation reply's activate section to be non-null.
                activator.requestBind(result.getActivate().getFeed_id(), device.isIotAlpha());
                // A code that is not numeric makes parseInt throw, and the catch block reports it
                // as error code -1.
                String abnormalInfo = activator.buildErrorJson(Integer.parseInt(code), msg);
                if (activator.mainHandler != null && activator.callback != null) {
                    activator.mainHandler.post(new ErrorNotifier(activator, device, abnormalInfo));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (activator.mainHandler != null && activator.callback != null) {
                activator.mainHandler.post(new ErrorNotifier(activator, device, activator.buildErrorJson(-1, msg)));
            }
        } finally {
            activator.activatingMacs.remove(device.getMac());
        }
    }
}
