/*
 * Stores device data in a private preferences file of the SDK context (CACHE_NAME) and in files
 * named by the caller. Until the SDK has a context, cache reads give "" and writes are dropped.
 * syncStreams updates stream values in place and can write the merged list back into the cached
 * device JSON under the same key.
 */
package app.device.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.jd.smartcloudmobilesdk.init.JDSmartSDK;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device cache: JSON texts kept under a key (device detail, offline state), stored values, and
 * the stream list of a cached device.
 */
public class BleCodec {
    public static final String CACHE_NAME = "jd_device_cache";

    public static SharedPreferences cache() {
        Context context = JDSmartSDK.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static String getCache(String key) {
        SharedPreferences prefs = cache();
        // A missing key and a missing context both read as "", which syncStreams treats as no
        // cached device.
        return prefs == null ? "" : prefs.getString(key, "");
    }

    public static void putCache(String value, String key) {
        SharedPreferences prefs = cache();
        if (prefs != null) {
            // apply writes to disk in the background, but the in-memory value changes at once, so
            // a getCache right after sees it.
            prefs.edit().putString(key, value).apply();
        }
    }

    public static void saveValue(Context context, String name, String key, String value) {
        if (context != null) {
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    /**
     * Applies changes (stream_id and current_value pairs, may be null) to streams and, when save is
     * set, writes them into the device cached under cacheKey. Returns streams.
     */
    public static JSONArray syncStreams(JSONArray streams, JSONArray changes, boolean save, String cacheKey) {
        if (streams == null) {
            return null;
        }
        try {
            if (changes != null) {
                for (int i = 0; i < changes.length(); i++) {
                    JSONObject change = changes.optJSONObject(i);
                    if (change == null) {
                        continue;
                    }
                    for (int j = 0; j < streams.length(); j++) {
                        JSONObject stream = streams.optJSONObject(j);
                        // Every stream with a matching id is updated, not only the first; for
                        // example, the change {stream_id:"power",current_value:1} sets 1 on each
                        // "power" entry. Ids compare as strings, and a missing id reads as "".
                        if (stream != null && stream.optString("stream_id").equals(change.optString("stream_id"))) {
                            // A change without current_value gives null here, and put with null
                            // removes the key from the stream.
                            stream.put("current_value", change.opt("current_value"));
                        }
                    }
                }
            }
            if (save) {
                String cached = getCache(cacheKey);
                // The cached device's other fields are kept and only streams is replaced. Cached
                // text that is not a JSON object throws, nothing is saved, and streams is still
                // returned with the changes applied.
                JSONObject device = cached == null || cached.isEmpty() ? new JSONObject() : new JSONObject(cached);
                device.put("streams", streams);
                putCache(device.toString(), cacheKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streams;
    }
}
