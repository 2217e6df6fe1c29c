package app.sdk.core.confignet.ble.config;

import java.util.UUID;

/**
 * GATT service and characteristics of a device's BLE configuration: frames are written to
 * WRITE_CHAR and the device answers by indication on NOTIFY_CHAR.
 */
public class BleUuids {
    public static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHAR = UUID.fromString("00002b11-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHAR = UUID.fromString("00002b10-0000-1000-8000-00805f9b34fb");
}
