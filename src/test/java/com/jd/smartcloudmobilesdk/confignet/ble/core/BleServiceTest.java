/*
 * Runs a BLE provisioning session against a BleService built by Robolectric. A BleConfigSession
 * attaches to the service, and the service's BleConnector gets a scan hit and connects. Once the
 * test offers a discoverable service with a write and an indicate characteristic, the connector
 * writes the Wi-Fi name and password in frames. The second test takes the other path: with the BLE
 * feature off, onCreate sets sdk to NOT_SUPPORTED and the session gets the failure text. The
 * callback only collects failures, so an empty list means the session ran without one.
 */
package com.jd.smartcloudmobilesdk.confignet.ble.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;

import app.ble.gatt.manager.BleConnector;
import app.sdk.core.confignet.ble.config.BleConfigSession;
import app.sdk.core.confignet.ble.config.BleUuids;

import com.jd.smartcloudmobilesdk.JdCloudRule;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BLE Wi-Fi provisioning: a device seen by the scan is connected, its configuration service found,
 * and the network written to it as TLV frames. No BLE radio: Robolectric's Bluetooth stands in.
 */
@RunWith(RobolectricTestRunner.class)
public class BleServiceTest {
    /**
     * Used both to get the remote device and as the key under which the connector files its GATT
     * in connectedGatts.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    final List<String> failures = new ArrayList<>();
    final WiFiConfigCallback callback = new WiFiConfigCallback() {
        @Override
        public void onConfigFailed(String wiFiConfigInfo) {
            failures.add(wiFiConfigInfo);
        }
    };

    @Test
    public void deviceSeenIsConnectedAndGetsTheNetwork() {
        // The feature flag is set before create, because onCreate decides support from it; the
        // second test turns it off and gets NOT_SUPPORTED.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BleService service = Robolectric.buildService(BleService.class).create().get();
        BleConfigSession session = new BleConfigSession("home-net", "secret", "PLUG01", 1, callback);
        // After attach, the service exposes its GATT controller, which here is a BleConnector
        // whose scan and GATT callbacks the test calls by hand.
        session.attach(service);
        final BleConnector connector = (BleConnector) service.getGattController();
        assertNotNull(connector);

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // Feeds the scan callback directly with an empty advertising record; the connector then
        // opens a GATT to the device in the background, so the test waits for connectedGatts.
        connector.leScanCallback.onLeScan(device, -40, new byte[0]);
        assertTrue(JdCloudRule.await(() -> connector.connectedGatts.containsKey(ADDRESS)));
        BluetoothGatt gatt = connector.connectedGatts.get(ADDRESS);
        ShadowBluetoothGatt shadowGatt = Shadows.shadowOf(gatt);

        // Builds the configuration service under BleUuids.SERVICE: a writable characteristic for
        // the frames and an indicating one that carries the descriptor under
        // BleService.clientConfigUuid.
        BluetoothGattService gattService = new BluetoothGattService(BleUuids.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BleUuids.WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BleUuids.NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BleService.clientConfigUuid, BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(write);
        gattService.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(gattService);
        // Lets the shadow accept notifications being enabled on the indicate characteristic.
        shadowGatt.allowCharacteristicNotification(notify);

        // the device accepts the connection
        connector.gattCallback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        assertTrue(JdCloudRule.await(() -> shadowGatt.getLatestWrittenBytes() != null));

        // the message [0, type 3, length, SSID TLV F7 FE, password TLV F6 FE, length] goes out in
        // two frames (count, index, sequence, data length, data); the last one ends with the
        // password TLV
        assertTrue(JdCloudRule.await(() -> shadowGatt.getLatestWrittenBytes()[1] == 1));
        byte[] last = shadowGatt.getLatestWrittenBytes();
        // Header of the last frame: 2 frames in all, index 1, sequence 1, 10 data bytes.
        assertArrayEquals(new byte[]{2, 1, 1, 10}, Arrays.copyOfRange(last, 0, 4));
        // The data begins with FE and the length 6, followed by the six bytes of "secret", which
        // is 8 of the 10 data bytes.
        assertArrayEquals(new byte[]{(byte) 0xFE, 6}, Arrays.copyOfRange(last, 4, 6));
        assertEquals("secret", new String(Arrays.copyOfRange(last, 6, 12), StandardCharsets.UTF_8));
        // The session records the address of the device it provisioned.
        assertEquals(ADDRESS, session.deviceAddress);
        assertTrue(failures.isEmpty());
    }

    @Test
    public void phoneWithoutBleEndsTheSession() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        // Built without create so the listener is set before onCreate runs; without it, the
        // unsupported result would not reach this session.
        BleService service = Robolectric.buildService(BleService.class).get();
        BleConfigSession session = new BleConfigSession("home-net", "secret", "PLUG01", 1, callback);
        service.setListener(session);
        service.onCreate();
        assertEquals(BleService.BleSDK.NOT_SUPPORTED, service.sdk);
        assertEquals("BLE not supported", failures.get(0));
    }
}
