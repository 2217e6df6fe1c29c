package com.jd.smartcloudmobilesdk.confignet.ble.core;

import app.ble.gatt.manager.CharacteristicWrapper;

/**
 * One queued GATT operation for BleService: its type (the order of RequestType is the one
 * BleService.startNextRequest switches on), the device address, the characteristic it acts on and,
 * for writes, a dump of the value for the log.
 */
public class BleRequest {

    public enum RequestType {
        CONNECT_GATT,
        DISCOVER_SERVICE,
        CHARACTERISTIC_NOTIFICATION,
        CHARACTERISTIC_INDICATION,
        READ_CHARACTERISTIC,
        READ_DESCRIPTOR,
        READ_RSSI,
        WRITE_CHARACTERISTIC,
        WRITE_DESCRIPTOR,
        CHARACTERISTIC_STOP_NOTIFICATION
    }

    public enum FailReason {
        START_FAILED,
        TIMEOUT,
        RESULT_FAILED
    }

    public final RequestType type;
    public final String address;
    public final CharacteristicWrapper characteristic;
    public final String dump;

    public BleRequest(RequestType type, String address) {
        this(type, address, null, null);
    }

    public BleRequest(RequestType type, String address, CharacteristicWrapper characteristic) {
        this(type, address, characteristic, null);
    }

    public BleRequest(RequestType type, String address, CharacteristicWrapper characteristic, String dump) {
        this.type = type;
        this.address = address;
        this.characteristic = characteristic;
        this.dump = dump;
    }
}
