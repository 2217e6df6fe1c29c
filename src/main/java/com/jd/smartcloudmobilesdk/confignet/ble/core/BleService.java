/*
 * Runs BLE GATT operations one at a time and carries a provisioning exchange over them.
 * enqueueRequest queues a BleRequest, and startNextRequest, which is synchronized on the service,
 * takes one only while currentRequest is null. It then starts the timeoutTask watchdog on a worker
 * thread and issues the matching BluetoothGatt call. Most handle* and on* methods call
 * completeRequest, which accepts a result only when it matches the current request's type, stops
 * the watchdog and, on a fresh thread, clears currentRequest and starts the next request. The
 * listener is cast to BleConfigSession, whose fields hold the exchange state: after service
 * discovery a public key or ssid/password frame is sent, and handleCharacteristicChanged
 * reassembles incoming packets into TLVs and answers them by operate type.
 */
package com.jd.smartcloudmobilesdk.confignet.ble.core;

import app.log.StrUtils;
import app.sdk.core.confignet.ble.config.BleConfigSession;
import app.sdk.core.confignet.ble.config.BleUuids;
import app.ble.gatt.manager.BleConnector;
import app.ble.gatt.manager.BleOperations;
import app.ble.gatt.manager.CharacteristicWrapper;
import app.ble.gatt.manager.GattServiceWrapper;
import app.ble.gatt.manager.LeScanListener;
import app.sdk.core.util.BleCodec;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.jd.smartcloudmobilesdk.adapter.JDSmartConfig;
import com.jd.smartcloudmobilesdk.confignet.ble.base.BleTLV;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public class BleService extends Service {

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902); cases 2, 3 and 9
     * of startNextRequest write the enable or disable value into it.
     */
    public static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final IBinder binder = new BleBinder();
    public BleSDK sdk;
    public BleOperations gattController;
    /**
     * Set through setListener; the handlers cast it to BleConfigSession, so any other
     * LeScanListener implementation fails those casts.
     */
    public LeScanListener listener;
    /**
     * The single in-flight request; null means idle and lets startNextRequest take the next queued
     * one.
     */
    public BleRequest currentRequest = null;
    /**
     * FIFO of waiting requests; added under its own monitor in enqueueRequest and removed inside
     * synchronized startNextRequest.
     */
    public Queue<BleRequest> requestQueue = new LinkedList<>();
    /**
     * Run flag for the watchdog loop; set when a request starts and cleared by joinWorker so the
     * loop returns at its next check.
     */
    public boolean processing = false;
    /**
     * Watchdog thread for the current request; a new thread is created for each request, always
     * running the same timeoutTask instance.
     */
    public Thread worker;
    // Fails the current request when it has not completed after about 100 ticks of 120 ms.
    public Runnable timeoutTask = new Runnable() {
        // Shared by every worker thread because the one Runnable instance is reused, which is why
        // run resets it first.
        public int ticks = 0;

        @Override
        public void run() {
            ticks = 0;
            try {
                // The loop leaves only once ticks exceeds 100 with a request present, that is
                // after 101 sleeps of 120 ms, about 12.1 s; a cleared processing flag ends it
                // earlier without reporting anything.
                do {
                    if (!processing) {
                        return;
                    }
                    Thread.sleep(120L);
                    ticks++;
                } while (ticks <= 100 || currentRequest == null);

                String timeoutMessage = "-requestProcessed type " + currentRequest.type + " address "
                        + currentRequest.address + " [timeout]";
                reportRequestFailed(currentRequest.address, currentRequest.type, BleRequest.FailReason.TIMEOUT);
                reportAbnormalStatus(timeoutMessage);
                // Disconnecting the device is the timeout's recovery; the request itself is
                // dropped, not retried.
                if (gattController != null) {
                    ((BleConnector) gattController).disconnect(currentRequest.address);
                }

                // Captured so the fresh thread clears currentRequest only if completeRequest has
                // not already replaced it meanwhile; the next request is then started from that
                // thread, so this watchdog thread can end.
                final BleRequest timedOut = currentRequest;
                (new Thread(new Runnable() {
                    public void run() {
                        synchronized (BleService.this) {
                            if (currentRequest == timedOut) {
                                currentRequest = null;
                            }
                        }
                        startNextRequest();
                    }
                }, "th-ble")).start();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public BleService() {
    }

    @Override
    public void onCreate() {
        // Without the LE feature gattController is never created; notifyListenerAbort reaches the
        // listener only if one is already set.
        if(this.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            this.sdk = BleService.BleSDK.ANDROID;
        } else {
            notifyListenerAbort();
            this.sdk = BleService.BleSDK.NOT_SUPPORTED;
        }

        if(this.sdk != BleService.BleSDK.NOT_SUPPORTED) {

            Log.d("BleService", "mBleSDK = " + this.sdk);
            if(this.sdk == BleService.BleSDK.ANDROID) {
                this.gattController = new BleConnector(this);
            }
        }
    }

    public void setListener(LeScanListener listener) {
        this.listener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void enqueueRequest(BleRequest request) {
        Queue<BleRequest> queue = this.requestQueue;
        // The add and the start happen under the queue's monitor; startNextRequest returns at once
        // while another request is in flight, so the new one waits until a completion or timeout
        // path calls startNextRequest again.
        synchronized (queue) {
            this.requestQueue.add(request);
            this.startNextRequest();
        }
    }

    /**
     * Synchronized on the service so two threads cannot both take a request; when the start fails
     * it can block here for up to one 120 ms sleep inside joinWorker.
     */
    public final synchronized void startNextRequest() {
        if (this.currentRequest != null) {
            return;
        }
        if (this.requestQueue.isEmpty()) {
            return;
        }
        this.currentRequest = this.requestQueue.remove();
        this.processing = true;
        // The watchdog starts before the GATT call, so even a call that never reports back is
        // timed out.
        this.worker = new Thread(this.timeoutTask);
        this.worker.start();
        boolean started = false;
        // Dispatch uses the RequestType ordinal, so reordering that enum's constants changes which
        // GATT call each type gets; ordinals not listed leave started false and fail as
        // START_FAILED.
        switch (this.currentRequest.type.ordinal()) {
            case 0: {
                // connect
                started = ((BleConnector) this.gattController).connect(this.currentRequest.address);
                break;
            }
            case 1: {
                // discover services
                String address = this.currentRequest.address;
                BleConnector connector = (BleConnector) this.gattController;
                BluetoothGatt gatt = connector.connectedGatts.get(address);
                if (gatt != null) {
                    started = gatt.discoverServices();
                    // A refused discovery also drops the connection; a missing gatt for the
                    // address just fails the start.
                    if (!started) {
                        connector.disconnect(address);
                    }
                }
                break;
            }
            case 2:
            case 3:
            case 9: {
                // enable or disable notification / indication
                String address = this.currentRequest.address;
                CharacteristicWrapper characteristic = this.currentRequest.characteristic;
                BleConnector connector = (BleConnector) this.gattController;
                // The type that decides the descriptor value comes from the request the
                // connector's service reports, not from this.currentRequest directly.
                BleRequest request = connector.service.getCurrentRequest();
                BluetoothGatt gatt = connector.connectedGatts.get(address);
                if (gatt != null && characteristic != null) {
                    // Only CHARACTERISTIC_STOP_NOTIFICATION turns notifications off at the stack;
                    // every other type in this group enables them.
                    boolean enable = request.type != BleRequest.RequestType.CHARACTERISTIC_STOP_NOTIFICATION;
                    BluetoothGattCharacteristic gattCharacteristic = characteristic.characteristic;
                    if (gatt.setCharacteristicNotification(gattCharacteristic, enable)) {
                        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(clientConfigUuid);
                        if (descriptor != null) {
                            BleRequest.RequestType type = request.type;
                            // NOTIFICATION writes the enable-notification value, INDICATION the
                            // enable-indication value and any other type the disable value;
                            // started is true only when every step up to writeDescriptor succeeds.
                            if (descriptor.setValue(type == BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION
                                    ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                    : type == BleRequest.RequestType.CHARACTERISTIC_INDICATION
                                    ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                                started = gatt.writeDescriptor(descriptor);
                            }
                        }
                    }
                }
                break;
            }
            case 4: {
                // read characteristic
                CharacteristicWrapper characteristic = this.currentRequest.characteristic;
                BluetoothGatt gatt = ((BleConnector) this.gattController).connectedGatts.get(this.currentRequest.address);
                if (gatt != null) {
                    started = gatt.readCharacteristic(characteristic.characteristic);
                }
                break;
            }
            case 7: {
                // write characteristic
                CharacteristicWrapper characteristic = this.currentRequest.characteristic;
                BluetoothGatt gatt = ((BleConnector) this.gattController).connectedGatts.get(this.currentRequest.address);
                if (gatt != null) {
                    // writeCharacteristic sends the value already stored in the characteristic, so
                    // callers set it before enqueueing.
                    started = gatt.writeCharacteristic(characteristic.characteristic);
                }
                break;
            }
            default:
                break;
        }

        if (!started) {
            // Stops the watchdog before reporting, so a failed start never also reports a timeout.
            this.joinWorker();
            String msg = "-requestProcessed type " + this.currentRequest.type + " address "
                    + this.currentRequest.address + " [fail start]";
            this.reportRequestFailed(this.currentRequest.address, this.currentRequest.type,
                    BleRequest.FailReason.START_FAILED);

            (new Thread(new Runnable() {
                public void run() {
                    // Clears without the identity check used on the other paths, then tries the
                    // next queued request on this fresh thread.
                    currentRequest = null;
                    startNextRequest();
                }
            }, "th-ble")).start();
        }
    }

    public final void joinWorker() {
        if(this.worker != null && this.worker.isAlive()) {
            try {
                // Clearing the flag first lets the watchdog's loop return at its next check, so
                // join waits at most one 120 ms sleep; if the thread already ended after a
                // timeout, processing is left unchanged.
                this.processing = false;
                this.worker.join();
                this.worker = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Forwards to the listener's onStart; called from onCreate when the LE feature is missing.
     */
    public void notifyListenerAbort() {
        if(this.listener != null) {
            this.listener.onStart();
        }

    }
    /**
     * Forwards to the listener's onStop when a listener is set.
     */
    public void notifyListenerReset() {
        if(this.listener != null) {
            this.listener.onStop();
        }

    }
    public void onStateChange(int state) {
    }

    /**
     * Records the device address on the session and marks a pending CONNECT_GATT request as
     * succeeded; the call is ignored when another type is current.
     */
    public void handleConnected(BluetoothDevice device) {
        if(this.listener != null) {
            ((BleConfigSession) this.listener).log("onConnected address = " + device.getAddress());
            ((BleConfigSession) this.listener).deviceAddress = device.getAddress();
        }

        this.completeRequest(device.getAddress(), BleRequest.RequestType.CONNECT_GATT, true);
    }

    /**
     * A disconnect reports a pending CONNECT_GATT as failed with RESULT_FAILED and otherwise only
     * updates the session's address.
     */
    public void handleDisconnected(BluetoothDevice device) {
        if(this.listener != null) {
            ((BleConfigSession) this.listener).log("onDisConnected address = " + device.getAddress());
            ((BleConfigSession) this.listener).deviceAddress = device.getAddress();
        }

        this.completeRequest(device.getAddress(), BleRequest.RequestType.CONNECT_GATT, false);
    }

    /**
     * Queues enabling indications on the notify characteristic, then sends the first frame: the
     * app public key when the sequencer mode is 2, otherwise the ssid/password TLVs. The
     * DISCOVER_SERVICE request is completed in every case, even when the service or a
     * characteristic is missing.
     */
    public void handleServicesDiscovered(BluetoothDevice device) {
        if(this.listener != null) {
            BleConfigSession conf = (BleConfigSession)(this.listener);
            ((BleConfigSession) conf).log("onServicesDiscovered address = " + device.getAddress());

            conf.deviceAddress = device.getAddress();
            UUID serviceUuid = BleUuids.SERVICE;
            GattServiceWrapper gattService = ((BleConnector)conf.bleOperations).getService(device.getAddress(),serviceUuid);
            if(gattService == null) {
                new ClassCastException("ble gatt service is empty");
            }else {
                CharacteristicWrapper notifyCharacteristic = gattService.getCharacteristic(BleUuids.NOTIFY_CHAR);
                if(notifyCharacteristic != null) {
                    BleConnector connector = (BleConnector) conf.bleOperations;
                    BluetoothGatt gatt = connector.connectedGatts.get(device.getAddress());
                    if (gatt != null) {
                        // This request cannot start yet because DISCOVER_SERVICE is still current;
                        // it runs once completeRequest at the end of this method releases the
                        // slot.
                        connector.service.enqueueRequest(new BleRequest(BleRequest.RequestType.CHARACTERISTIC_INDICATION,
                                gatt.getDevice().getAddress(), notifyCharacteristic));
                    }
                }
                // Kept on the session; when the write characteristic is absent no frame is sent.
                conf.writeCharacteristic = gattService.getCharacteristic(BleUuids.WRITE_CHAR);
                if(conf.writeCharacteristic == null) {
                    new ClassCastException("ble write character is empty");
                }else {
                    boolean isAddKey = false;
                    if(conf.sequencer.mode == 2) {// mode 2: send the app public key first
                        isAddKey = true;

                    }
                    if(isAddKey){
                        byte[] publicKey = JDSmartConfig.getInstance().getPublicKey();
                        if(publicKey == null)
                        {
                        }else {
                            // Envelope is [0][3][2-byte LE length][TLV][2-byte LE count of all
                            // bytes before it]. For a 64-byte key the TLV is 2+1+64=67 bytes, 69
                            // with its length and 71 after the two leading bytes; then 71 is
                            // appended, giving 73 bytes in all.
                            byte[] value = new byte[0];
                            value = BleCodec.concatBytes(value, BleCodec.intToBytes(65273,2, ByteOrder.LITTLE_ENDIAN));
                            value = BleCodec.concatBytes(value, BleCodec.intToBytes(publicKey.length,1, ByteOrder.LITTLE_ENDIAN));
                            value = BleCodec.concatBytes(value, publicKey);
                            byte[] valueTotalLength = BleCodec.intToBytes(value.length,2, ByteOrder.LITTLE_ENDIAN);
                            value = BleCodec.concatBytes(valueTotalLength, value);
                            value = BleCodec.concatBytes(BleCodec.intToBytes(3,1, ByteOrder.LITTLE_ENDIAN), value);
                            value = BleCodec.concatBytes(BleCodec.intToBytes(0,1, ByteOrder.LITTLE_ENDIAN), value);
                            byte[] len = BleCodec.intToBytes(value.length,2, ByteOrder.LITTLE_ENDIAN);
                            value = BleCodec.concatBytes(value, len);
                            // The key frame is packed with sequence 0 and does not advance the
                            // session sequencer, unlike the ssid/password frame.
                            List frame = BleCodec.packFrame(0,value);
                            conf.send(frame);
                        }
                    }else{
                        int seq = conf.sequencer.next();
                        List<BleTLV> finalTLVS = new ArrayList<>();
                        // A null ssid or password becomes an empty array, so both TLVs are always
                        // present and the isEmpty check below always passes.
                        byte[] ssid = conf.ssid == null ? new byte[0] : conf.ssid.getBytes();
                        ssid = BleCodec.toBytes(ssid);
                        BleTLV ssidTLV = new BleTLV(65271, ssid);
                        finalTLVS.add(ssidTLV);
                        byte[] password = conf.password == null ? new byte[0] : conf.password.getBytes();
                        password = BleCodec.toBytes(password);
                        BleTLV pwdTLV = new BleTLV(65270, password);
                        finalTLVS.add(pwdTLV);
                        byte[] value01 =  new byte[0];
                        if (!finalTLVS.isEmpty()) {
                            Iterator<BleTLV> iterator = finalTLVS.iterator();
                            while(iterator.hasNext()) {
                                BleTLV value = iterator.next();
                                // Each TLV is a 2-byte little-endian tag, a 1-byte length taken
                                // from BleTLV.getLength, and the value bytes.
                                value01 = BleCodec.concatBytes(value01, BleCodec.intToBytes(value.getTag(),2, ByteOrder.LITTLE_ENDIAN));
                                value01 = BleCodec.concatBytes(value01, BleCodec.intToBytes(value.getLength(),1, ByteOrder.LITTLE_ENDIAN));
                                value01 = BleCodec.concatBytes(value01, value.getValue());
                            }
                            // Same envelope as the key frame: with N bytes of TLVs the result is
                            // N+4 bytes before the trailing 2-byte length, which holds N+4.
                            value01 = BleCodec.concatBytes(BleCodec.intToBytes(value01.length,2, ByteOrder.LITTLE_ENDIAN), value01);
                            value01 = BleCodec.concatBytes(BleCodec.intToBytes(3,1, ByteOrder.LITTLE_ENDIAN), value01);
                            value01 = BleCodec.concatBytes(BleCodec.intToBytes(0,1, ByteOrder.LITTLE_ENDIAN), value01);
                            value01 = BleCodec.concatBytes(value01, BleCodec.intToBytes(value01.length,2, ByteOrder.LITTLE_ENDIAN));
                        }
                        List frame = BleCodec.packFrame(seq,value01);
                        conf.send(frame);
                    }
                }
            }
        }
        this.completeRequest(device.getAddress(), BleRequest.RequestType.DISCOVER_SERVICE, true);
    }

    /**
     * When the session has a write pending, counts the attempt, sets state 3 and posts message 1
     * to its handler; then a pending WRITE_CHARACTERISTIC is completed.
     */
    public void handleCharacteristicWrite(BluetoothDevice device, byte[] value) {
        if(this.listener != null) {
            BleConfigSession conf = (BleConfigSession)(this.listener);
            conf.deviceAddress = device.getAddress();
            if(conf.writePending) {
                conf.writeAttempts = conf.writeAttempts + 1;
                conf.setState(3);
                conf.postMessage(Message.obtain(conf.handler, 1, null), 0L);
            }
        }
        this.completeRequest(device.getAddress(), BleRequest.RequestType.WRITE_CHARACTERISTIC, true);
    }

    /**
     * Passes the result on to the listener's onDeviceFound without completing any request.
     */
    public void handleCharacteristicResult(BluetoothDevice device, int status, byte[] value) {
        if(this.listener != null) {
            this.listener.onDeviceFound(device, status, value);
        }

    }

    /**
     * Passes the read bytes to the listener's onScanRecord, then completes a pending
     * READ_CHARACTERISTIC.
     */
    public void handleCharacteristicRead(BluetoothDevice device, byte[] value) {
        if(this.listener != null) {
            this.listener.onScanRecord(device, value);
        }

        completeRequest(device.getAddress(), BleRequest.RequestType.READ_CHARACTERISTIC, true);
    }

    /**
     * Completes a pending CHARACTERISTIC_INDICATION; characteristicUUID and type are not
     * consulted.
     */
    public void onIndication(String address, String characteristicUUID, int type) {
        this.completeRequest(address, BleRequest.RequestType.CHARACTERISTIC_INDICATION, true);
    }
    /**
     * enable selects which of the two notification types this completes.
     */
    public void onNotificationSet(String address, String characteristicUUID, boolean enable,
                                     int tenant) {
        this.completeRequest(address,
                enable? BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION: BleRequest.RequestType.CHARACTERISTIC_STOP_NOTIFICATION
                , true);
    }
    /**
     * Reassembles one message from sequenced packets into session fields, then parses its TLVs and
     * replies according to the operate type; nothing happens without a listener.
     */
    public void handleCharacteristicChanged(BluetoothDevice device, byte[] value) {
        if(this.listener != null) {
            BleConfigSession conf = (BleConfigSession) this.listener;

            conf.deviceAddress = device.getAddress();
            // Raw packets under 5 bytes are dropped before decoding, and decoded ones under 4
            // bytes after it.
            if (value == null || value.length < 5){
                return;
            }
            value = JDSmartConfig.getInstance().decodeForJdJoylink2Ble(value);
            if(value == null || value.length < 4){
                return;
            }
            ((BleConfigSession) this.listener).log("接收蓝牙数据："+ BleCodec.toHex(value));
            // Byte 1 is the packet's sequence number within the message, counted from 0.
            int seq = value[1] & 255;
            // A first packet needs its 8-byte header: byte 0 is the packet count, byte 5 the
            // operate type, bytes 6-7 the little-endian TLV length, and the payload follows.
            if (seq == 0 && value.length < 8) {
                return;
            }
            if (seq == 0) {
                conf.lastSeq = seq;
                conf.expectedSeq = value[0] & 255;
                conf.operateType = value[5] & 255;
                conf.totalLength = BleCodec.bytesToInt(Arrays.copyOfRange(value, 6, 8), ByteOrder.LITTLE_ENDIAN);
                conf.payload = Arrays.copyOfRange(value, 8, value.length);
            } else if (seq != conf.lastSeq + 1) {
                // packet out of sequence: drop the partial message
                conf.expectedSeq = -1;
                // With expectedSeq at -1 no sequence can equal expectedSeq - 1, so packets are
                // ignored until a new seq 0 packet restarts the message.
                conf.lastSeq = -1;
                conf.operateType = -1;
                conf.totalLength = -1;
                conf.payload = null;
            } else {
                conf.lastSeq = seq;
                // Continuation packets carry a 4-byte header, so their body starts at byte 4.
                byte[] body = Arrays.copyOfRange(value, 4, value.length);
                conf.payload = BleCodec.concatBytes(conf.payload, body);
            }
            // The message is complete on its last packet: with a count of 3, packets 0, 1 and 2
            // arrive and parsing happens on seq 2; a count of 1 parses the first packet at once.
            if (seq != conf.expectedSeq - 1) {
                return;
            } else {
                byte[] value01 = conf.payload;
                int funcType = conf.operateType;
                int totalLength = conf.totalLength;
                if (value01 != null && value01.length != 0) {
                    String logInfo = "operateType = " + funcType + " value = " + BleCodec.toHex(value01);
                    List<BleTLV> resp = new ArrayList<>();
                    if (value01.length != 0) {

                        int pos = 0;
                        // Reads TLVs until totalLength or the payload end; a tag and length of 0
                        // ends early. Arrays.copyOfRange pads with zeros when a value runs past
                        // the payload end.
                        while(pos < totalLength && pos < value01.length) {
                            int tag = BleCodec.bytesToInt(Arrays.copyOfRange(value01, pos, pos += 2), ByteOrder.LITTLE_ENDIAN);
                            int length = value01[pos++] & 255;
                            if (tag == 0 && length == 0) {
                                break;
                            }

                            byte[] v = Arrays.copyOfRange(value01, pos, pos += length);
                            resp.add(new BleTLV(tag, length, v));
                        }
                        resp = Collections.unmodifiableList(resp);
                    }
                    List data;
                    // Operate type 17: the value of the first tag 65272 is handed to
                    // JDSmartConfig.sharedSecret, and handling stops there.
                    if (funcType == 17) {
                        for(BleTLV tlv : resp) {
                            if (tlv.getTag() == 65272) {
                                byte[] devPubKey = tlv.getValue();
                                if (devPubKey != null) {
                                    JDSmartConfig.getInstance().sharedSecret(devPubKey);
                                }
                                return;
                            }
                        }
                    } else if (funcType == 19) {
                        // Operate type 19: TLVs are checked in order, and the first one that
                        // triggers an action ends the method.
                        Iterator<BleTLV> iterator = resp.iterator();

                        while(iterator.hasNext()) {
                            BleTLV tlvx = iterator.next();
                            if (tlvx.getTag() == 65273) {
                                // The reply to tag 65273 is a TLV of tag 65272 with length 0,
                                // wrapped with byte 1 instead of 3. The TLV is 3 bytes, 5 with its
                                // length, 6 and then 7 after the two leading bytes; 7 is appended
                                // for 9 bytes, sent with sequence 0.
                                byte[] ackValue = new byte[0];
                                byte[] frame = new byte[0];
                                frame = BleCodec.concatBytes(frame, BleCodec.intToBytes(65272,2, ByteOrder.LITTLE_ENDIAN));
                                frame = BleCodec.concatBytes(frame, BleCodec.intToBytes(0,1, ByteOrder.LITTLE_ENDIAN));
                                frame = BleCodec.concatBytes(frame, ackValue);
                                frame = BleCodec.concatBytes(BleCodec.intToBytes(frame.length,2, ByteOrder.LITTLE_ENDIAN), frame);
                                frame = BleCodec.concatBytes(BleCodec.intToBytes(1,1, ByteOrder.LITTLE_ENDIAN), frame);
                                frame = BleCodec.concatBytes(BleCodec.intToBytes(0,1, ByteOrder.LITTLE_ENDIAN), frame);
                                frame = BleCodec.concatBytes(frame, BleCodec.intToBytes(frame.length,2, ByteOrder.LITTLE_ENDIAN));
                                data = BleCodec.packFrame(0,frame);
                                conf.send(data);
                                return;
                            }

                            if (tlvx.getTag() == 65271 || tlvx.getTag() == 65270) {
                                int ack = BleCodec.bytesToInt(tlvx.getValue(), ByteOrder.LITTLE_ENDIAN);
                                // A non-zero value skips this TLV, and the loop goes on to the
                                // next one.
                                if (ack == 0) {
                                    // At stage 2 an acknowledged value is followed by a frame
                                    // carrying tag 65266 with the single byte 1, using the next
                                    // sequencer number.
                                    if (conf.stage == 2) {
                                        int seq1 = conf.sequencer.next();
                                        byte[] valueTest = new byte[]{(byte)1};
                                        byte[] value2 = new byte[0];
                                        value2 = BleCodec.concatBytes(value2, BleCodec.intToBytes(65266,2, ByteOrder.LITTLE_ENDIAN));
                                        value2 = BleCodec.concatBytes(value2, BleCodec.intToBytes(valueTest.length,1, ByteOrder.LITTLE_ENDIAN));
                                        value2 = BleCodec.concatBytes(value2, valueTest);
                                        byte[] frame = BleCodec.concatBytes(BleCodec.intToBytes(value2.length,2, ByteOrder.LITTLE_ENDIAN), value2);
                                        frame = BleCodec.concatBytes(BleCodec.intToBytes(3,1, ByteOrder.LITTLE_ENDIAN), frame);
                                        frame = BleCodec.concatBytes(BleCodec.intToBytes(0,1, ByteOrder.LITTLE_ENDIAN), frame);
                                        frame = BleCodec.concatBytes(frame, BleCodec.intToBytes(frame.length,2, ByteOrder.LITTLE_ENDIAN));
                                        data = BleCodec.packFrame(seq1,frame);
                                        conf.send(data);
                                    }

                                    // In every zero-value case the address is reported and message
                                    // 9 is posted to the session handler.
                                    conf.reportAddress(conf.deviceAddress);
                                    conf.postMessage(Message.obtain(conf.handler, 9, null), 0L);
                                    return;
                                }
                            } else if (tlvx.getTag() == 65266) {
                                // The address is reported for any value; only 0 ends the session,
                                // which is set inactive with state 4 before finishSession.
                                int disconnectStatus = BleCodec.bytesToInt(tlvx.getValue(), ByteOrder.LITTLE_ENDIAN);
                                conf.reportAddress(conf.deviceAddress);
                                if (disconnectStatus == 0) {
                                    conf.active = false;
                                    conf.setState(4);
                                    conf.finishSession();
                                    return;
                                }
                            }
                        }
                    } else if (funcType == 22 || funcType == 23) {
                        // Operate types 22 and 23: the value of the first tag 65265 is posted as
                        // message 6 together with the address, and handling ends after it.
                        Iterator<BleTLV> iterator = resp.iterator();

                        while(iterator.hasNext()) {
                            BleTLV tlvx = iterator.next();
                            if (tlvx.getTag() == 65265) {
                                int wifiStatus = BleCodec.bytesToInt(tlvx.getValue(), ByteOrder.LITTLE_ENDIAN);
                                Object[] objects = new Object[]{conf.deviceAddress, wifiStatus};
                                conf.postMessage(Message.obtain(conf.handler, 6, objects), 0L);
                                // Type 23 also answers with tag 65265 and value 0 in an envelope
                                // whose second byte is 7.
                                if (funcType == 23) {
                                    seq = conf.sequencer.next();
                                    byte[] value2 = new byte[]{(byte)0};
                                    byte[] left = new byte[0];
                                    left = BleCodec.concatBytes(left, BleCodec.intToBytes(65265,2, ByteOrder.LITTLE_ENDIAN));
                                    left = BleCodec.concatBytes(left, BleCodec.intToBytes(value2.length,1, ByteOrder.LITTLE_ENDIAN));
                                    left = BleCodec.concatBytes(left, value2);
                                    byte[] right = BleCodec.concatBytes(BleCodec.intToBytes(left.length,2, ByteOrder.LITTLE_ENDIAN), left);
                                    right = BleCodec.concatBytes(BleCodec.intToBytes(7,1, ByteOrder.LITTLE_ENDIAN), right);
                                    right = BleCodec.concatBytes(BleCodec.intToBytes(0,1, ByteOrder.LITTLE_ENDIAN), right);
                                    right = BleCodec.concatBytes(right, BleCodec.intToBytes(right.length,2, ByteOrder.LITTLE_ENDIAN));
                                    data = BleCodec.packFrame(seq,right);
                                    conf.send(data);
                                }
                                // A status of 2 also sends tag 65266 with value 1 in the usual
                                // byte-3 envelope; each reply takes its own sequencer number.
                                if (wifiStatus == 2) {
                                    seq = conf.sequencer.next();
                                    byte[] value2 = new byte[]{(byte)1};
                                    byte[] left = new byte[0];
                                    left = BleCodec.concatBytes(left, BleCodec.intToBytes(65266,2, ByteOrder.LITTLE_ENDIAN));
                                    left = BleCodec.concatBytes(left, BleCodec.intToBytes(value2.length,1, ByteOrder.LITTLE_ENDIAN));
                                    left = BleCodec.concatBytes(left, value2);
                                    byte[] right = BleCodec.concatBytes(BleCodec.intToBytes(left.length,2, ByteOrder.LITTLE_ENDIAN), left);
                                    right = BleCodec.concatBytes(BleCodec.intToBytes(3,1, ByteOrder.LITTLE_ENDIAN), right);
                                    right = BleCodec.concatBytes(BleCodec.intToBytes(0,1, ByteOrder.LITTLE_ENDIAN), right);
                                    right = BleCodec.concatBytes(right, BleCodec.intToBytes(right.length,2, ByteOrder.LITTLE_ENDIAN));
                                    data = BleCodec.packFrame(seq,right);
                                    conf.send(data);
                                }

                                return;
                            }
                        }
                    }

                } else {
                    return;
                }
            }
        }
    }

    public void reportRequestFailed(String address, BleRequest.RequestType type, BleRequest.FailReason reason) {
        StrUtils.concatQuietly("bleRequestFailed address = ",address);
    }

    public void reportAbnormalStatus(String reason) {
        StrUtils.concatQuietly("bleStatusAbnormal reason = ",reason);
    }

    public BleOperations getGattController() {
        return this.gattController;
    }

    /**
     * Read by cases 2, 3 and 9 of startNextRequest through the connector's service.
     */
    public BleRequest getCurrentRequest() {
        return this.currentRequest;
    }

    /**
     * The address is not compared: any result of the current request's type finishes it, and
     * results of other types are ignored. The fresh thread clears currentRequest only if it is
     * still this request, then starts the next one.
     */
    public void completeRequest(String address, BleRequest.RequestType type, boolean success) {
        if(this.currentRequest != null && this.currentRequest.type == type) {
            final BleRequest finished = this.currentRequest;
            this.joinWorker();
            String msg12 = "-requestProcessed type " + type + " address " + address + " [success: " + success + "]";
            if(!success) {
                this.reportRequestFailed(this.currentRequest.address, this.currentRequest.type, BleRequest.FailReason.RESULT_FAILED);
            }

            (new Thread(new Runnable() {
                public void run() {
                    synchronized (BleService.this) {
                        if (currentRequest == finished) {
                            currentRequest = null;
                        }
                    }
                    startNextRequest();
                }
            }, "th-ble")).start();
        }

    }
    public enum BleSDK {
        NOT_SUPPORTED,
        ANDROID;

        private BleSDK() {
        }
    }

    /**
     * Returned by onBind; it has no members of its own.
     */
    public class BleBinder extends Binder {
        public BleBinder() {
        }
    }
}
