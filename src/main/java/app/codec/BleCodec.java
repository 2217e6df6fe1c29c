package app.codec;

import android.content.Context;

import java.util.Locale;

/**
 * Product-code text and stored-value reads for the gateway binder.
 */
public class BleCodec {

    /**
     * The four product numbers as one code, e.g. (1, 2, 3, 4) gives "1-2-3-4".
     */
    public static String encode(int resId, int productType, int moduleOption, int productCode) {
        return String.format(Locale.US, "%d-%d-%d-%d", resId, productType, moduleOption, productCode);
    }

    /**
     * The string stored under key in the preferences file name, or defValue.
     */
    public static String read(Context context, String name, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
