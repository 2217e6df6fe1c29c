package app.sdk.core.confignet.ble.config;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble.gatt.manager.BleConnector;
import app.ble.gatt.manager.BleOperations;
import app.ble.gatt.manager.CharacteristicWrapper;
import app.ble.gatt.manager.LeScanListener;
import app.sdk.core.util.BleCodec;

import com.jd.smartcloudmobilesdk.confignet.ble.core.BleRequest;
import com.jd.smartcloudmobilesdk.confignet.ble.core.BleService;
import com.jd.smartcloudmobilesdk.confignet.wifi.WiFiConfigCallback;
import com.jd.smartcloudmobilesdk.utils.JLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * One BLE Wi-Fi configuration: BleService's listener. When a device of the session is seen it is
 * connected; once its services are found BleService sends the network (or, in mode 2, the app's
 * public key first) as frames through send; the device's answers come back through
 * BleService.handleCharacteristicChanged, which fills the reassembly fields below and posts the
 * outcome to handler: 1 a frame written (send the next), 6 the device's Wi-Fi status, 9 the
 * network accepted. state: 0 idle, 1 scanning, 2 connecting, 3 sending, 4 done, 5 failed.
 */
public class BleConfigSession extends LeScanListener {

    /** Sequence numbers of the session's messages; mode 2 exchanges keys before the network. */
    public static class Sequencer {
        public final int mode;
        public int seq;

        public Sequencer(int mode) {
            this.mode = mode;
        }

        public synchronized int next() {
            seq = (seq + 1) & 0xff;
            return seq;
        }
    }

    public final String ssid;
    public final String password;
    public final String productUuid;
    public final Sequencer sequencer;
    public final WiFiConfigCallback callback;
    public BleOperations bleOperations;
    public String deviceAddress;
    public CharacteristicWrapper writeCharacteristic;
    public final Queue<byte[]> pendingFrames = new LinkedList<>();
    public boolean writePending;
    public int writeAttempts;
    public volatile int state;
    public int stage = 2;
    public boolean active = true;
    public int lastSeq = -1;
    public int expectedSeq = -1;
    public int operateType = -1;
    public int totalLength = -1;
    public byte[] payload;
    public final List<String> reportedAddresses = new ArrayList<>();

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    writePending = false;
                    sendNext();
                    break;
                case 6: {
                    Object[] status = (Object[]) msg.obj;
                    log("wifi status of " + status[0] + " = " + status[1]);
                    if (Integer.valueOf(2).equals(status[1]) && callback != null) {
                        callback.onSuccess(String.valueOf(status[0]));
                    }
                    break;
                }
                case 9:
                    log("network accepted by " + deviceAddress);
                    break;
                default:
                    break;
            }
        }
    };

    public BleConfigSession(String ssid, String password, String productUuid, int mode, WiFiConfigCallback callback) {
        this.ssid = ssid;
        this.password = password;
        this.productUuid = productUuid;
        this.sequencer = new Sequencer(mode);
        this.callback = callback;
    }

    public void log(String message) {
        JLog.d("BleConfigSession", message);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void postMessage(Message message, long delayMillis) {
        handler.sendMessageDelayed(message, delayMillis);
    }

    public void reportAddress(String address) {
        if (address != null && !reportedAddresses.contains(address)) {
            reportedAddresses.add(address);
        }
    }

    /**
     * Queues the frames and writes the first one not yet in flight.
     */
    public void send(List frames) {
        for (Object frame : frames) {
            pendingFrames.add((byte[]) frame);
        }
        if (!writePending) {
            sendNext();
        }
    }

    public final void sendNext() {
        byte[] frame = pendingFrames.poll();
        if (frame == null || writeCharacteristic == null || !(bleOperations instanceof BleConnector)) {
            return;
        }
        writeCharacteristic.characteristic.setValue(frame);
        writePending = ((BleConnector) bleOperations).writeCharacteristic(deviceAddress, writeCharacteristic, BleCodec.toHex(frame));
        setState(3);
    }

    public void finishSession() {
        active = false;
        pendingFrames.clear();
        if (bleOperations instanceof BleConnector && deviceAddress != null) {
            ((BleConnector) bleOperations).disconnect(deviceAddress);
        }
    }

    @Override
    public void onStart() {
        // BleService calls this when the phone has no BLE: the session cannot run
        active = false;
        setState(5);
        if (callback != null) {
            callback.onConfigFailed("BLE not supported");
        }
    }

    @Override
    public void onStop() {
        // no Bluetooth adapter: the session goes back to idle
        setState(0);
    }

    /**
     * Makes this session the service's listener and takes its GATT connector; the session then
     * waits for a device (state 1).
     */
    public void attach(BleService service) {
        service.setListener(this);
        bleOperations = service.getGattController();
        if (bleOperations != null) {
            setState(1);
        }
    }

    /**
     * A device advertising nearby: the first one seen while the session waits is connected (a
     * queued CONNECT_GATT request).
     */
    @Override
    public void onDeviceFound(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (active && state == 1 && bleOperations instanceof BleConnector) {
            deviceAddress = bluetoothDevice.getAddress();
            setState(2);
            ((BleConnector) bleOperations).service.enqueueRequest(
                    new BleRequest(BleRequest.RequestType.CONNECT_GATT, deviceAddress));
        }
    }
}
