/*
 * Exercises DeviceControlManager and DeviceService against the cloud server in JdCloudRule, with
 * one plug registered in @Before. The first test loads the detail, reads it again from the cache,
 * sends a page command through the WebView bridge and renames the device. The second opens the
 * status socket, subscribes to the plug's snapshot and checks that a stream change made through
 * the manager's data loader comes back as a local broadcast. Results arrive asynchronously, so
 * each step polls with JdCloudRule.await before asserting.
 */
package com.jd.smartcloudmobilesdk.devicecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.devicecontrol.model.Result;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import jdcloud.JdCloudServer;

/**
 * The JD device page: the detail loaded and cached, the page's commands sent to the cloud
 * through the bridge, and the device's state pushed over the status socket.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlManagerTest {
    @Rule
    public JdCloudRule rule = new JdCloudRule();

    /**
     * The plug's record in rule.cloud.devices, keyed by its feedId; tests read its streams and
     * name to see what the cloud received.
     */
    JdCloudServer.Device plug;
    Activity activity;
    /**
     * Details passed to onDetailLoad; onStart and onFinish are ignored.
     */
    final List<Result> details = new ArrayList<>();

    final DeviceControlManager.OnDeviceDataLoadListener loadListener = new DeviceControlManager.OnDeviceDataLoadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onDetailLoad(Result detail) {
            details.add(detail);
        }
    };

    @Before
    public void boundPlug() throws Exception {
        JdCloudServer.Product product = rule.cloud.addProduct("PLUG01", "Smart Plug", 1);
        plug = new JdCloudServer.Device();
        plug.feedId = "100000042";
        plug.deviceId = "AABBCC001122";
        plug.productUuid = product.uuid;
        plug.name = "Desk plug";
        // The owner is set to JdCloudRule.TOKEN, the token the rule's requests carry.
        plug.owner = JdCloudRule.TOKEN;
        plug.accessKey = "k1";
        // The power stream starts at "0", so the later command that sets it to "1" can be seen.
        plug.streams.put("power", "0");
        rule.cloud.devices.put(plug.feedId, plug);
        // A Robolectric-built Activity gives the managers and the WebView a context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void detailIsLoadedCachedAndPageCommandsReachTheDevice() throws Exception {
        DeviceControlManager manager = new DeviceControlManager(activity, plug.feedId);
        // This first load goes to the cloud and is awaited; it also fills the cache that the call
        // with true below reads.
        manager.getDeviceInfo(plug.feedId, false, loadListener);
        assertTrue(JdCloudRule.await(() -> !details.isEmpty()));
        assertEquals("Desk plug", details.get(0).getDevice().getDevice_name());

        // offline, a second page gets the cached detail at once
        DeviceControlManager offline = new DeviceControlManager(activity, plug.feedId);
        details.clear();
        offline.getDeviceInfo(plug.feedId, true, loadListener);
        // No await is needed here, because the cached detail is delivered before getDeviceInfo
        // returns.
        assertEquals("Desk plug", details.get(0).getDevice().getDevice_name());

        // the page sends a command through the bridge; the answer goes back to the page
        WebView webView = new WebView(activity);
        // initH5Data attaches the bridge to this WebView, which is where the answers to page
        // messages get loaded.
        manager.initH5Data(webView, null);
        // The data field is itself a JSON string holding the stream list, so its quotes are
        // escaped twice; "cb7" is the callback id the answer must carry back.
        manager.bridge.send("{\"type\":\"controlDevice\",\"data\":\"[{\\\"stream_id\\\":\\\"power\\\",\\\"current_value\\\":\\\"1\\\"}]\"}", "cb7");
        assertTrue(JdCloudRule.await(() -> "1".equals(plug.streams.optString("power"))));
        // The answer is delivered by loading a javascript: URL into the WebView, so the last
        // loaded URL is polled until it contains the callback id.
        assertTrue(JdCloudRule.await(() -> String.valueOf(Shadows.shadowOf(webView).getLastLoadedUrl()).contains("cb7")));
        String answer = Shadows.shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative("));

        // renaming updates the cloud and the cache
        manager.changeDeviceName("Lamp");
        final List<String> renamed = new ArrayList<>();
        DeviceControlManager.editDeviceName("Lamp", plug.feedId, rule.collector(renamed));
        assertTrue(JdCloudRule.await(() -> !renamed.isEmpty()));
        assertEquals("Lamp", plug.name);
    }

    @Test
    public void statusSocketDeliversSnapshotsToThePage() throws Exception {
        final List<Intent> received = new ArrayList<>();
        // Registered before the service starts, so the INIT_MSG for the first subscription is not
        // missed.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter(DeviceService.INIT_MSG, DeviceService.MESSAGE_ACTION));

        // Only create() is run; the commands go straight to onStartCommand below with start ids 1
        // and 2.
        ServiceController<DeviceService> controller = Robolectric.buildService(DeviceService.class).create();
        final DeviceService service = controller.get();
        service.onStartCommand(new Intent(DeviceService.OPEN_SERVICE), 0, 1);
        // A heartbeat seen by the cloud shows the socket is open before the subscription is sent.
        assertTrue(JdCloudRule.await(() -> hasCode("heartbeat")));

        service.onStartCommand(new Intent(DeviceService.GET_SUB_SNAPSHOT).putExtra("feed_id", plug.feedId), 0, 2);
        assertTrue(JdCloudRule.await(() -> !received.isEmpty()));
        Intent init = received.get(0);
        assertEquals(DeviceService.INIT_MSG, init.getAction());
        // The INIT_MSG intent keeps the snapshot JSON under the GET_SUB_SNAPSHOT key, and its body
        // names the subscribed feed.
        JSONObject snapshot = new JSONObject(init.getStringExtra(DeviceService.GET_SUB_SNAPSHOT));
        assertEquals(plug.feedId, snapshot.getJSONObject("body").getString("feed_id"));

        // a change made in the cloud is pushed to the subscribed page
        DeviceControlManager manager = new DeviceControlManager(activity, plug.feedId);
        manager.getDeviceInfo(plug.feedId, false, loadListener);
        assertTrue(JdCloudRule.await(() -> !details.isEmpty()));
        // The command goes through the data loader directly instead of the page; the resulting
        // change arrives as a MESSAGE_ACTION broadcast.
        manager.dataLoader.controlDevice("controlDevice", null, new org.json.JSONArray("[{\"stream_id\":\"power\",\"current_value\":\"1\"}]"));
        assertTrue(JdCloudRule.await(() -> pushed(received) != null));
        assertTrue(pushed(received).getStringExtra("snapshot").contains("\"power\""));
        controller.destroy();
    }

    /**
     * Returns the first MESSAGE_ACTION intent, or null while none has arrived; INIT_MSG intents in
     * the same list are skipped.
     */
    static Intent pushed(List<Intent> received) {
        for (Intent intent : received) {
            if (DeviceService.MESSAGE_ACTION.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Scans socketMessages under the list's own lock, since messages may still be added while the
     * test polls. It matches the exact field text, for example "code":"heartbeat".
     */
    boolean hasCode(String code) {
        synchronized (rule.cloud.socketMessages) {
            for (String message : rule.cloud.socketMessages) {
                if (message.contains("\"code\":\"" + code + "\"")) {
                    return true;
                }
            }
        }
        return false;
    }

    static IntentFilter filter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }
}
