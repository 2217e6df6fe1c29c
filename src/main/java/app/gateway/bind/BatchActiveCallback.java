/*
 * Picks out which scanned sub-devices now belong to this gateway after a batch-activation reply,
 * and posts them to the controller's scan callback. onSuccess turns the reply's success list into
 * ActiveSucceed entries and filters the device list captured at construction against it. A
 * non-empty result goes to ScanResultPoster through the controller's handler, so the scan callback
 * runs on that handler's thread.
 */
package app.gateway.bind;

import android.text.TextUtils;

import app.log.StrUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smartcloudmobilesdk.gateway.ActiveSucceed;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;
import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchActiveCallback extends ResponseCallback {

    /**
     * These are the scanned devices sent in the activation request; onSuccess casts each element
     * to GatewayScanDevice.
     */
    public final List devices;
    public final GatewayDevice device;
    public final GatewayController owner;

    public BatchActiveCallback(GatewayController gc, List list, GatewayDevice gd) {
        owner = gc;
        devices = list;
        device = gd;
    }

    @Override
    public void onFailure(String s) {
        String tag = owner.tag;
        StrUtils.concatQuietly("getBatchActive onFailure response = ", s);
    }

    @Override
    public void onSuccess(String s) {
        String tag = owner.tag;
        String message = "getBatchActive onSuccess response = " + s;
        // Replies that CommonUtil.isSuccess rejects end here with nothing posted.
        if (!CommonUtil.isSuccess(s))
            return;
        try {
            JSONObject jo = new JSONObject(s).optJSONObject("result");
            String successList = jo.optString("success_list");
            Type listType = new TypeToken<List<ActiveSucceed>>() {
            }.getType();
            // Gson returns null for the empty text that optString gives when success_list is
            // missing, and the loop below treats null like an empty list.
            List activeList = (List) new Gson().fromJson(successList, listType);
            List activatedList = new ArrayList<>();
            for (int i = 0; i < devices.size(); i++) {
                GatewayScanDevice scanDevice = (GatewayScanDevice) devices.get(i);
                // devices without a feed id that belong to this gateway are taken as they are
                if (TextUtils.isEmpty(scanDevice.getFeedid()) && scanDevice.getParentmac().equals(device.getScanDevice().getMac())) {
                    activatedList.add(scanDevice);
                    continue;
                }
                // A device with a feed id is added once for every success entry with the same feed
                // id, and only when its parent MAC is the gateway's MAC. For example, feed id f1
                // with success_list [{feed_id:f1}] is kept, and f2, absent from the list, is
                // dropped.
                if (activeList != null && !activeList.isEmpty()) {
                    for (int j = 0; j < activeList.size(); j++) {
                        ActiveSucceed activeSucceed = (ActiveSucceed) activeList.get(j);
                        if (!TextUtils.isEmpty(activeSucceed.getFeed_id())) {
                            if (activeSucceed.getFeed_id().equals(scanDevice.getFeedid())) {
                                if (scanDevice.getParentmac().equals(device.getScanDevice().getMac())) {
                                    activatedList.add(scanDevice);
                                }
                            }
                        }
                    }
                }
            }
            // Nothing is posted when no device qualified, or when the controller lacks a handler
            // or a scan callback.
            if (!activatedList.isEmpty() && owner.handler != null && owner.scanCallback != null) {
                owner.handler.post(new ScanResultPoster(owner, activatedList));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
