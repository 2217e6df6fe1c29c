/*
 * Sends one add-sub-device command string to the gateway off the main thread, then turns the JSON
 * reply into the next step of the bind flow. doInBackground passes the string to CmdExec.
 * onPostExecute runs on the main thread: a "0" code goes on to the binder's batch-activation
 * request, and every other outcome is reported through the binder's error callback. The task
 * advances or ends the flow only through the GatewayBinder it was given.
 */
package app.gateway.bind;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import org.json.JSONObject;

public class AddSubDeviceTask extends AsyncTask {
    public final GatewayBinder binder;
    public final GatewayScanDevice scanDevice;
    public final GatewayDevice gatewayDevice;

    public AddSubDeviceTask(GatewayBinder binder, GatewayScanDevice scanDevice, GatewayDevice gatewayDevice) {
        this.binder = binder;
        this.scanDevice = scanDevice;
        this.gatewayDevice = gatewayDevice;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Only the first element of the String[] is read; GatewayBinder.addSubDevice passes the
        // serialized cmd 6 payload there.
        String param = ((String[]) params)[0];
        try {
            new StringBuilder().append("addSubDevice exeString = ").append(param).toString();
            String result = JDSmartConfig.getInstance().CmdExec(param);
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        JSONObject object;
        String result2 = (String) result;
        // A null or empty reply, including the null returned after a failed CmdExec, maps through
        // the empty code to the generic "202" error.
        if (TextUtils.isEmpty(result2)) {
            this.binder.notifyError(this.scanDevice, this.binder.buildErrorFromCode(""));
        } else {
            try {
                new StringBuilder().append("addSubDevice result = ").append(result2).toString();
                object = new JSONObject(result2);
                String code = object.optString("code");
                // Only the exact string "0" moves on. A reply without a code gives "" from
                // optString, and that maps to "202".
                if ("0".equals(code)) {
                    this.binder.requestBatchActive(this.gatewayDevice, this.scanDevice);
                } else {
                    this.binder.notifyError(this.scanDevice, this.binder.buildErrorFromCode(code));
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.binder.notifyError(this.scanDevice, this.binder.buildErrorFromCode(""));
            }
        }
    }
}
