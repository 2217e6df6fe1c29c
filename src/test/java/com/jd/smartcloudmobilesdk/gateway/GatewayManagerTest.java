/*
 * Tests GatewayManager against the cloud server in JdCloudRule, after @Before has bound a gateway
 * through ActivateManager. The gateway's product lists SENSOR01 as a sub-product, and that is what
 * the scan reports. The tests then check the batch activation request, the error path of
 * addSubDevice and how a restarted scan treats its 60 second window. Time-bound steps are driven
 * by idling the main looper for set numbers of seconds, so windows end without real waiting.
 */
package com.jd.smartcloudmobilesdk.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.activate.ActivateManager;
import com.jd.smartcloudmobilesdk.activate.BindCallback;
import com.jd.smartcloudmobilesdk.activate.BindResult;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jdcloud.JdCloudServer;
import jdlink.Joylink;

/**
 * Sub-devices of a bound JD gateway, against the JD cloud stand-in: the gateway is looked up,
 * its supported sub-device chosen and scanned for; the cloud batch activation of a found
 * sub-device; and adding one through a gateway that gave no LAN record.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayManagerTest {
    @Rule
    public JdCloudRule rule = new JdCloudRule();

    /**
     * The gateway's cloud record, taken after binding; its feedId addresses the gateway in every
     * test.
     */
    JdCloudServer.Device gateway;

    @Before
    public void bindGateway() {
        JdCloudServer.Product product = rule.cloud.addProduct("GW01", "Home Gateway", 1);
        // SENSOR01 is registered as a product before it is named as the gateway's sub-product.
        rule.cloud.addProduct("SENSOR01", "Door Sensor", 0);
        product.subProducts.add("SENSOR01");
        // the gateway is on the network (the joylink stand-in), so it takes its activation
        Joylink.nearby.clear();
        // Nearby is cleared first so this gateway is the only device found; joined marks it as
        // already on the network.
        Joylink.Device lan = new Joylink.Device("11:22:33:44:55:66", "GW01", "HomeNet", "secret-pass");
        lan.joined = true;
        Joylink.nearby.add(lan);
        // The scan result carries the same MAC and product as the nearby device, so activation can
        // match the two.
        WiFiScanDevice scanned = new WiFiScanDevice();
        scanned.setMac("11:22:33:44:55:66");
        scanned.setProductuuid("GW01");
        scanned.setOriginal("{\"mac\":\"11:22:33:44:55:66\"}");
        // The bind callbacks are left empty; completion is detected instead when the nearby device
        // gets a feedId.
        new ActivateManager().activateBindDevice(scanned, new BindCallback() {
            @Override
            public void onSuccess(WiFiScanDevice device, BindResult result) {
            }

            @Override
            public void onFailure(WiFiScanDevice device, String error) {
            }

            @Override
            public void onError(WiFiScanDevice device, String response) {
            }
        });
        assertTrue(JdCloudRule.await(() -> !lan.feedId.isEmpty()));
        // At this point the gateway is the only device in rule.cloud.devices, so the first value
        // is the gateway.
        gateway = rule.cloud.devices.values().iterator().next();
    }

    @Test
    public void confirmAddSubdevicesScansThroughTheGatewayUntilTheWindowEnds() {
        final List<GatewayDevice> found = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        GatewayManager manager = new GatewayManager();
        // onSuccess reports the gateway with its chosen sub-product; onOperatorSuccess and onFail
        // are both collected as failures.
        manager.confirmAddSubdevices(null, gateway.feedId, 0, new GatewayManager.WeakDataWeakSubDevicesCallback() {
            @Override
            public void onSuccess(GatewayDevice device) {
                found.add(device);
            }

            @Override
            public void onOperatorSuccess(String device) {
                failures.add("unexpected " + device);
            }

            @Override
            public void onFail(int errorCode, String message) {
                failures.add(errorCode + " " + message);
            }
        });
        assertTrue(JdCloudRule.await(() -> !found.isEmpty()));
        GatewayDevice device = found.get(0);
        assertEquals("GW01", device.getProduct_uuid());
        assertEquals(gateway.feedId, device.getFeed_id());
        assertEquals("SENSOR01", device.getSubDevice().getProduct_uuid());
        // Once the gateway is found, a timer for the scan window is running.
        assertNotNull(manager.controller.session.timer);

        // no sub-device pairs near the gateway, and the 60 s window ends the scan
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("-402 no sub-device found", failures.get(0));
        assertTrue(manager.controller.session.stopped);
    }

    @Test
    public void batchActivationGivesTheSubDeviceItsFeedId() {
        GatewayManager manager = new GatewayManager();
        GatewayDevice device = new GatewayDevice();
        device.setFeed_id(gateway.feedId);
        device.setProduct_uuid("GW01");
        GatewayScanDevice host = new GatewayScanDevice();
        host.setMac("11:22:33:44:55:66");
        device.setScanDevice(host);
        final GatewayScanDevice sensor = new GatewayScanDevice();
        sensor.setMac("AA:00:00:00:00:01");
        sensor.setProductuuid("SENSOR01");
        sensor.setFeedid("");

        // Calls the binder directly with the gateway as parent and a sensor with an empty feed id;
        // the cloud creates one new device, for two in all.
        manager.controller.binder.requestBatchActive(device, sensor);
        assertTrue(JdCloudRule.await(() -> rule.cloud.devices.size() == 2));
        JdCloudServer.Device created = null;
        for (JdCloudServer.Device d : rule.cloud.devices.values()) {
            if (d.productUuid.equals("SENSOR01")) {
                created = d;
            }
        }
        assertNotNull(created);
        // The new device id is the sensor MAC without colons: AA:00:00:00:00:01 becomes
        // AA0000000001.
        assertEquals("AA0000000001", created.deviceId);
        assertEquals(gateway.feedId, created.parentFeedId);
        final String feedId = created.feedId;
        // The cloud's feed id is written back into the sensor scan object once the answer arrives.
        assertTrue(JdCloudRule.await(() -> feedId.equals(sensor.getFeedid())));
    }

    @Test
    public void addingThroughAGatewayWithoutLanRecordFails() {
        final List<String> errors = new ArrayList<>();
        GatewayManager manager = new GatewayManager();
        // This gateway object has only a feed id and no scan device, unlike the one in the batch
        // test.
        GatewayDevice device = new GatewayDevice();
        device.setFeed_id(gateway.feedId);
        GatewayScanDevice sensor = new GatewayScanDevice();
        sensor.setMac("AA:00:00:00:00:02");
        manager.addSubDevice(device, sensor, new GatewayBindCallback() {
            @Override
            public void onSuccess(GatewayScanDevice scanDevice) {
                errors.add("success");
            }

            @Override
            public void onFailure(String msg) {
                errors.add("failure " + msg);
            }

            @Override
            public void onError(GatewayScanDevice scanDevice, GatewayBindError error) {
                errors.add(error.getError_code() + " " + error.getError_info());
            }
        });
        assertTrue(JdCloudRule.await(() -> !errors.isEmpty()));
        assertEquals("202 添加失败", errors.get(0));
        // Even though the add failed, a sub-device with protocol 1 has been attached to the
        // gateway object.
        assertEquals(1, device.getSubDevice().getProtocol());
    }

    @Test
    public void aScanStartedAgainRunsItsWholeWindow() {
        GatewayManager manager = new GatewayManager();
        GatewayDevice device = new GatewayDevice();
        device.setFeed_id(gateway.feedId);
        device.setProduct_uuid("GW01");
        final List<Long> ends = new ArrayList<>();
        GatewayScanCallback callback = new GatewayScanCallback() {
            @Override
            public void onScanResult(List<GatewayScanDevice> list) {
            }

            @Override
            public void onTimerTick(long total, long remaining) {
                // Records the total only on the tick where remaining reaches 0, which marks a
                // window's end.
                if (remaining == 0L) {
                    ends.add(total);
                }
            }
        };
        manager.startScan(device, callback);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Restarting at 30 s: the first window would end at 60 s and the new one at 90 s.
        manager.startScan(device, callback);

        // the first start's window has passed; the scan started again runs on for its own 60 s
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        // At 61 s there has been no end tick and no stop, so the first window's end did not fire.
        assertTrue(ends.isEmpty());
        assertFalse(manager.controller.session.stopped);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // Idling to 91 s passes the restart's end at 90 s, and that gives exactly one end tick.
        assertEquals(1, ends.size());
        assertTrue(manager.controller.session.stopped);
    }
}
