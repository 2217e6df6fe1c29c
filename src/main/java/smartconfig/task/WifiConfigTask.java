/*
 * Runs a rule-based Wi-Fi configuration. start writes the model's SSID, password, product UUID,
 * config type and optional MAC to JSON, reads the fields back from that text and asks ConfigRules
 * to encode a payload. If a payload comes back, a ConfigTask keeps broadcasting it; if not, a
 * failure JSON is posted to the listener through the handler. start reports finished on every
 * path, and stop cancels the running ConfigTask.
 */
package smartconfig.task;

import android.text.TextUtils;

import com.jd.smartcloudmobilesdk.utils.AsyncTask;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.core.confignet.task.rule.ConfigRules;

public class WifiConfigTask extends LinkListener {

    public AsyncTask<Void, Void, Void> configTask;


    @Override
    public void start() {
        super.start();

        try {
            final JSONObject nstepJson = new JSONObject();

            nstepJson.put("ssid", model.getWifiSSID());
            nstepJson.put("pass", model.getWifiPwd());
            nstepJson.put("pro_uuid", model.getProductUuid());
            nstepJson.put("config_type", model.getConfigType());

            // mac_id is added only for a non-empty MAC.
            if (!TextUtils.isEmpty(model.getDeviceMac())) {
                nstepJson.put("mac_id", model.getDeviceMac());
            }
            final String nstepData = nstepJson.toString();

            byte[] result = null;

            try {
                final JSONObject nstep = new JSONObject(nstepData);

                final String productName = nstep.optString("pro_uuid");
                final String ssid = nstep.optString("ssid");
                final String password = nstep.optString("pass");
                final String bssid = nstep.optString("bssid");
                final String configType = nstep.optString("config_type");

                // Any exception from parsing or encoding is swallowed, which leaves result null
                // and selects the failure branch.
                result = ConfigRules.encode(configType, ssid, password, nstepData);

            } catch (Exception e) {
            }

            if (result != null) {
                configTask = new ConfigTask(this, result);
                configTask.execute(new Void[]{});
            } else {
                // The failure text carries 101 as both status and errorCode.
                final String fail = String.format(Locale.getDefault(),
                        "{\"status\": %d," +
                                "\"error\": {\"errorCode\": %d," +
                                "\"errorInfo\":\"%s\"}}",
                        101, 101
                        , "JDLinkConfig rule is empty");
                // Nothing is posted when the handler or listener is null, yet start still reports
                // finished.
                if (handler != null && null != listener) {
                    handler.post(new ListenerDispatcher(this, fail));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyFinished();
    }

    @Override
    public void stop() {
        super.stop();

        if (configTask != null) {
            AsyncTask task = (ConfigTask) configTask;
            // Setting cancelled ends both ConfigTask's loop and ConfigLoopThread at their next
            // check. Interrupting the worker wakes the 10 s sleep, so cancellation does not wait
            // out a round.
            task.cancelled = true;
            Thread thread = task.thread;
            if (thread != null) {
                thread.interrupt();
            }
        }

        notifyStopped();
    }
}
