/*
 * Runs one scan command off the main thread, then binds the gateway sub-device whose feed id
 * matches a scanned entry. onPostExecute parses the JSON reply into GatewayScanDevice entries and
 * stamps each with its raw JSON and the app rand, calling GatewayBinder2.bindDevice on a match. If
 * the gateway device still has no scan device at the end, a 201 error goes out through
 * notifyError.
 */
package app.gateway.bind;

import android.os.AsyncTask;

import app.log.StrUtils;

import com.google.gson.Gson;
import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.gateway.GatewayBindError;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayDeviceIdt;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScanTask extends AsyncTask {

    public final GatewayBinder2 binder;
    public final String appRand;
    public final GatewayDevice device;
    public final Map extraParams;

    public DeviceScanTask(GatewayBinder2 binder, String s, GatewayDevice gateway, Map param) {
        super();
        this.binder = binder;
        appRand = s;
        device = gateway;
        extraParams = param;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The task must be executed with a String array whose first element is the command; any
        // throwable from CmdExec leaves the result null.
        String[] p = (String[]) params;
        String result = null;
        try {
            String tag = binder.tag;
            new StringBuilder().append("startScan executeString = ").append(p[0]).toString();
            JDSmartConfig config = JDSmartConfig.getInstance();
            result = config.CmdExec(p[0]);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPostExecute(Object o) {
        String result = (String) o;
        String tag = binder.tag;
        StrUtils.concatQuietly("startScan result = ", result);
        try {
            // A null result is parsed as empty text, which throws JSONException and so ends in the
            // finally block's error check.
            JSONObject jo = new JSONObject(result == null ? "" : result);
            if ("0".equals(jo.optString("code"))) {
                String deviceText = jo.optString("device");
                Gson gson = new Gson();
                List scanList = (List) gson.fromJson(deviceText, new DeviceListTypeToken(this).getType());
                // Returning here still runs the finally block, so an empty device list ends in the
                // 201 error unless the gateway device already had a scan device.
                if (scanList == null || scanList.size() <= 0)
                    return;
                JSONArray originalDevices = new JSONArray(deviceText);
                // Index i in the Gson list lines up with index i in the raw JSONArray, so each
                // device keeps its own JSON text as its original.
                for (int i = 0; i < scanList.size(); i++) {
                    ((GatewayScanDevice)scanList.get(i)).setOriginal(originalDevices.optString(i));
                    GatewayDeviceIdt deviceIdt = ((GatewayScanDevice)scanList.get(i)).getD_idt();
                    if (deviceIdt != null) {
                        deviceIdt.setApp_rand(appRand);
                    }
                    // Each entry whose feed id equals the gateway device's feed id is set as its
                    // scan device and triggers a bind.
                    if (device.getFeed_id().equals(((GatewayScanDevice)scanList.get(i)).getFeedid())) {
                        device.setScanDevice((GatewayScanDevice)scanList.get(i));
                        binder.bindDevice(device, extraParams);
                    }
                }
            }
        } catch (JSONException eje) {
            eje.printStackTrace();
        } finally {
            if (device.getScanDevice() == null) {
                GatewayBinder2.notifyError(binder, null, new GatewayBindError("201", "未发现设备"));
            }
        }
    }

}
