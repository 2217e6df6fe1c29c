/*
 * Robolectric tests that run ActivateManager.activateBindDevice against the local cloud server
 * started by JdCloudRule and against the Joylink.nearby device list. Devices come from scanned.
 * The shared BindCallback turns every callback into a line in events, so each test waits with
 * JdCloudRule.await and then compares text. The cases are: a new device that is activated, bound
 * and given its feed id and key; the same device scanned again with its feed id; a device missing
 * from the network, whose bind is removed; an unknown product; and a write answered without JSON.
 */
package com.jd.smartcloudmobilesdk.activate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiScanDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jdcloud.JdCloudServer;
import jdlink.Joylink;

/**
 * Activating and binding Wi-Fi devices found by a scan, against the JD cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivateManagerTest {
    @Rule
    public JdCloudRule rule = new JdCloudRule();

    /**
     * Lines look like "success <feedId> <bindStatus> <mac>", "failure <error>" or "error
     * <response>".
     */
    final List<String> events = new ArrayList<>();
    final BindCallback callback = new BindCallback() {
        @Override
        public void onSuccess(WiFiScanDevice device, BindResult result) {
            events.add("success " + result.getFeedId() + " " + result.getBindStatus() + " " + result.getDeviceMac());
        }

        @Override
        public void onFailure(WiFiScanDevice device, String error) {
            events.add("failure " + error);
        }

        @Override
        public void onError(WiFiScanDevice device, String response) {
            events.add("error " + response);
        }
    };

    /**
     * The original scan record is a JSON object with the MAC and product id; an empty feedId is
     * the case the tests treat as a new device.
     */
    static WiFiScanDevice scanned(String mac, String productUuid, String feedId) {
        WiFiScanDevice device = new WiFiScanDevice();
        device.setMac(mac);
        device.setProductuuid(productUuid);
        device.setFeedid(feedId);
        device.setIotAlpha("0");
        device.setOriginal("{\"mac\":\"" + mac + "\",\"productuuid\":\"" + productUuid + "\"}");
        return device;
    }

    @Test
    public void newDeviceIsActivatedAndBoundThenReportsBound() {
        rule.cloud.addProduct("PLUG01", "Smart Plug", 1);
        final ActivateManager manager = new ActivateManager();

        // a device without a feed id is activated: the cloud creates and binds it, then the
        // activation is written to the device on the network (the joylink stand-in)
        Joylink.Device plug = new Joylink.Device("AA:BB:CC:00:11:22", "PLUG01", "HomeNet", "secret-pass");
        // The plug is marked joined and added to Joylink.nearby; the off-network test leaves this
        // out and ends in an error.
        plug.joined = true;
        Joylink.nearby.add(plug);
        manager.activateBindDevice(scanned("AA:BB:CC:00:11:22", "PLUG01", ""), callback);
        // Waits for both an event and an empty activatingMacs, so the checks run only after the
        // manager has cleared its record of this MAC.
        assertTrue(JdCloudRule.await(() -> !events.isEmpty() && manager.activatingMacs.isEmpty()));
        JdCloudServer.Device created = rule.cloud.devices.values().iterator().next();
        // The cloud device id is the MAC with its colons removed: "AA:BB:CC:00:11:22" becomes
        // "AABBCC001122".
        assertEquals("AABBCC001122", created.deviceId);
        assertEquals(JdCloudRule.TOKEN, created.owner);
        assertEquals("success " + created.feedId + " 1 AA:BB:CC:00:11:22", events.get(0));
        // The device on the network holds the feed id and access key that the cloud created.
        assertEquals(created.feedId, plug.feedId);
        assertEquals(created.accessKey, plug.accessKey);

        // scanned again with its feed id, it is found bound
        manager.activateBindDevice(scanned("AA:BB:CC:00:11:22", "PLUG01", created.feedId), callback);
        // A second event means the rescan with a feed id was answered as well.
        assertTrue(JdCloudRule.await(() -> events.size() == 2));
        assertEquals("success " + created.feedId + " 1 AA:BB:CC:00:11:22", events.get(1));
    }

    @Test
    public void aDeviceOffTheNetworkDoesNotTakeItsActivationAndIsUnbound() {
        rule.cloud.addProduct("PLUG01", "Smart Plug", 1);
        ActivateManager manager = new ActivateManager();
        manager.activateBindDevice(scanned("AA:BB:CC:00:11:44", "PLUG01", ""), callback);
        // five writes go unanswered, then the cloud's bind is removed again
        assertTrue(JdCloudRule.await(() -> rule.cloud.devices.size() == 1 && rule.cloud.devices.values().iterator().next().owner.isEmpty()));
        assertTrue(JdCloudRule.await(() -> !events.isEmpty()));
        // The event text is used as the assertion message, so a failure shows what actually
        // arrived.
        assertTrue(events.get(0), events.get(0).startsWith("error ") && events.get(0).contains("no such device on the network"));
    }

    @Test
    public void unknownProductIsReportedAsError() {
        ActivateManager manager = new ActivateManager();
        // PLUG01 is not registered and NOPE is unknown to the cloud, so this fails before any
        // write.
        manager.activateBindDevice(scanned("AA:BB:CC:00:11:33", "NOPE", "0"), callback);
        assertTrue(JdCloudRule.await(() -> !events.isEmpty()));
        assertTrue(events.get(0), events.get(0).startsWith("error ") && events.get(0).contains("unknown product NOPE"));
        // activatingMacs is also cleared on the error path.
        assertTrue(manager.activatingMacs.isEmpty());
    }

    @Test
    public void aWriteAnsweredWithoutJsonIsReportedAsError() {
        rule.cloud.addProduct("PLUG01", "Smart Plug", 1);
        ActivateManager manager = new ActivateManager();
        // without its scan record the activation names no device, and the network's answer is
        // not JSON
        WiFiScanDevice device = scanned("AA:BB:CC:00:11:55", "PLUG01", "");
        // Clearing the scan record leaves the activation without a device to name.
        device.setOriginal(null);
        manager.activateBindDevice(device, callback);
        assertTrue(JdCloudRule.await(() -> !events.isEmpty()));
        assertTrue(events.get(0), events.get(0).startsWith("error "));
        assertTrue(manager.activatingMacs.isEmpty());
    }
}
