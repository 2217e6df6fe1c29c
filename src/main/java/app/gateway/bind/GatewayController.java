/*
 * Runs a timed search for a gateway's sub-devices and the later bind of a chosen one. startScan
 * cancels any earlier scan, starts a 60-second ScanCountdown, builds a cmd 2 scan request and
 * schedules it every three seconds on the session's Timer. The listener keeps the gateway's own
 * scan entry on the device and collects matching sub-devices. Once it has both, it stops the timer
 * but keeps the countdown, and it asks the inherited binder for batch activation. bindDevice adds
 * one chosen sub-device through that same binder, and stopScan is the shared teardown.
 */
package app.gateway.bind;

import android.os.CountDownTimer;

import com.jd.smartcloudmobilesdk.gateway.GatewayBindCallback;
import com.jd.smartcloudmobilesdk.gateway.GatewayDevice;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanCallback;
import com.jd.smartcloudmobilesdk.gateway.GatewayScanDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.Digest;

public class GatewayController extends GatewayBase {
    /**
     * Non-null only while a countdown is running; stopScan(true) cancels it and clears the field.
     */
    public CountDownTimer countdown;
    /**
     * ScanCountdown posts tick updates only while this is non-null.
     */
    public GatewayScanCallback scanCallback;

    public ScanSession session;

    public void startScan(GatewayDevice device, GatewayScanCallback callback) {
        if (device == null) {
            return;
        }

        // Passing true cancels both the previous countdown and the previous session timer before
        // new ones are created.
        stopScan(true);
        long millis = 60 * 1000L;
        // 60 000 ms counted in one-second ticks. The total is passed a second time so each tick
        // can report both the total and the remaining time.
        this.countdown = new ScanCountdown(this, millis, 1000L, millis);
        this.countdown.start();

        this.scanCallback = callback;
        session = new ScanSession(device.getProduct_uuid(), 1);
        GatewayScanCallback listener = new GatewayScanCallback() {
            @Override
            public void onScanResult(List<GatewayScanDevice> list) {
                if (list != null && !list.isEmpty()) {
                    List<GatewayScanDevice> subList = new ArrayList();
                    for (GatewayScanDevice scanDevice : list) {
                        // The entry whose feedid matches the gateway's feed id is the gateway
                        // itself. It is stored on the device because postBatchActive and
                        // addSubDevice later read device.getScanDevice().
                        if (scanDevice.getFeedid().equals(device.getFeed_id())) {
                            device.setScanDevice(scanDevice);
                        }
                        // A candidate must have devtype 2 and the product uuid expected for the
                        // sub-device.
                        if (scanDevice.getDevtype() == 2 && scanDevice.getProductuuid().equals(device.getSubDevice().getProduct_uuid())) {
                            subList.add(scanDevice);
                        }
                    }
                    // The gateway entry may come from an earlier result, because it stays stored
                    // on the device, but the sub-devices must all come from this one list.
                    if (device.getScanDevice() != null && !subList.isEmpty()) {
                        // Passing false keeps the countdown running while batch activation is in
                        // progress.
                        GatewayController.this.stopScan(false);
                        binder.postBatchActive(device, subList, new BatchActiveCallback(GatewayController.this, subList, device));
                    }
                }
            }
        };
        if (session.timer == null) {
            session.timer = new Timer();
        }
        session.stopped = false;

        String timestamp = System.currentTimeMillis() + "";
        byte[] seed = new byte[16];
        new SecureRandom().nextBytes(seed);
        String random = new BigInteger(1, seed).toString(16);
        // The nonce is the hash of the current time plus 128 random bits, cut to 32 characters, so
        // the hash string must be at least that long. The same value goes into idt and to the
        // timer task.
        String rand = Digest.hash(timestamp + random).substring(0, 32);
        int status = session.status;
        String uuid = session.productUuid;
        JSONObject idt = new JSONObject();
        try {
            idt.put("app_rand", rand);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> params = new HashMap();
        params.put("cmd", 2);
        params.put("status", status);
        params.put("productuuid", uuid);
        params.put("idt", idt);
        // The request looks like {"cmd":2,"status":1,"productuuid":<gateway
        // uuid>,"idt":{"app_rand":<nonce>}}. The key order can vary because a HashMap backs it.
        String json = new JSONObject(params).toString();

        // Sends the scan request every 3 seconds until the session is stopped
        session.timer.schedule(new ScanTimerTask(session, json, rand, listener), 0L, 3000L);
    }

    /**
     * Forces protocol 1 on the sub-device description before addSubDevice copies it into the cmd 6
     * data. The callback is stored on the shared binder and replaces any earlier one.
     */
    public void bindDevice(GatewayDevice device, GatewayScanDevice scanDevice, GatewayBindCallback callback) {
        if (device != null) {
            device.getSubDevice().setProtocol(1);
        }
        GatewayBinder binder = this.binder;
        binder.callback = callback;
        binder.addSubDevice(device, scanDevice);
    }

    /**
     * Can be called repeatedly, because each piece is null-checked and then cleared. Passing false
     * for cancelCountdown leaves the one-minute countdown running.
     */
    public final void stopScan(boolean cancelCountdown) {
        if (cancelCountdown && countdown != null) {
            countdown.cancel();
            countdown = null;
        }

        if (session != null) {
            session.stopped = true;
            if (session.timer != null) {
                session.timer.cancel();
                session.timer = null;
            }
        }
    }
}
