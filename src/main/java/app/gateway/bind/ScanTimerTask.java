/*
 * Polls for scannable sub-devices on each timer tick and posts non-empty results to a
 * GatewayScanCallback. Each run executes the stored command through JDSmartConfig.CmdExec and
 * drops the reply if the ScanSession was stopped or its timer cleared in the meantime. Otherwise
 * it parses the device array, stamps each entry with its raw JSON and the app rand, narrows the
 * list to the session's product uuid when set, and posts it through the session handler.
 */
package app.gateway.bind;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.gateway.GatewayDeviceIdt;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanCallback;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanTimerTask extends TimerTask {

    public final GatewayScanCallback callback;
    public final String appRand;
    public final String executeString;
    /**
     * The session is shared with the code that starts and stops scanning; each tick reads its
     * stopped, timer, ready, productUuid and handler fields.
     */
    public final ScanSession binder;

    public ScanTimerTask(ScanSession session, String executeStr, String appResult, GatewayScanCallback cb) {
        super();
        binder = session;
        executeString = executeStr;
        appRand = appResult;
        callback = cb;
    }

    @Override
    public void run() {
        try {
            new StringBuilder().append("startScan executeString = ").append(this.executeString).toString();
            String result = JDSmartConfig.getInstance().CmdExec(this.executeString);
            // The session is checked after CmdExec returns, so a stop during a slow command still
            // suppresses that tick's results.
            if (!binder.stopped) {
                if (binder.timer != null) {
                    new StringBuilder().append("startScan result = ").append(result).toString();
                    JSONObject jsonObj = new JSONObject(result);
                    if ("0".equals(jsonObj.optString("code"))) {
                        // getString throws when the device key is missing; this and any other
                        // parse error is caught below, which keeps the exception from ending the
                        // Timer's thread.
                        String deviceMsg = jsonObj.getString("device");
                        Gson gson = new Gson();
                        Type lasType = new TypeToken<ArrayList<GatewayScanDevice>>(){}.getType();
                        List scanList = (List) gson.fromJson(deviceMsg, lasType);
                        List filtered = scanList;
                        if (scanList != null && scanList.size() > 0) {
                            JSONArray deviceArr = new JSONArray(deviceMsg);
                            for (int i = 0; i < scanList.size(); i++) {
                                ((GatewayScanDevice)scanList.get(i)).setOriginal(deviceArr.optString(i));
                                GatewayDeviceIdt deviceIdt = ((GatewayScanDevice)scanList.get(i)).getD_idt();
                                if (deviceIdt != null) {
                                    deviceIdt.setApp_rand(appRand);
                                }
                            }
                            // When the session is ready and has a product uuid, only entries with
                            // that exact uuid remain. For example, uuid P with scanned P, Q, P
                            // leaves two entries, while no match leaves an empty list that is
                            // never posted.
                            if (binder.ready && !TextUtils.isEmpty(binder.productUuid)) {
                                List matched = new ArrayList();
                                for (Object item : scanList) {
                                    GatewayScanDevice gsd = (GatewayScanDevice) item;
                                    if (binder.productUuid.equals(gsd.getProductuuid())) {
                                        matched.add(gsd);
                                    }
                                }
                                filtered = matched;
                            }
                            if (filtered.size() > 0) {
                                List results = filtered;
                                binder.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback is checked when the posted Runnable runs on
                                        // the handler's thread, not when the tick ran.
                                        if (callback != null) {
                                            callback.onScanResult(results);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
