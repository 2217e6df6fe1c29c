package app.cache;

import app.device.core.storage.BleCodec;

/**
 * Writes a device's JSON into the device cache under its key.
 */
public class CacheStore {
    public static void save(String json, String key) {
        BleCodec.putCache(json, key);
    }
}
