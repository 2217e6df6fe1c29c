/*
 * Static helpers that join strings or append them to StringBuilders; the methods that take a
 * builder change it and return it or its text.
 */
package app.log;

import app.codec.BleCodec;

/**
 * String building helpers.
 */
public class StrUtils {

    public static String concat(String left, String right) {
        return left + right;
    }

    public static void concatQuietly(String left, String right) {
        // The result is assigned only to the parameter, so the call returns nothing and the caller
        // sees no change.
        left = concat(left, right);
    }

    public static StringBuilder newBuilder(String value) {
        StringBuilder result = new StringBuilder();
        result.append(value);
        return result;
    }

    public static String appendBoth(StringBuilder builder, String left, String right) {
        builder.append(left);
        builder.append(right);
        return builder.toString();
    }

    public static String appendFormatted(
            int resId,
            int productType,
            int moduleOption,
            int productCode,
            StringBuilder prefix,
            String suffix) {
        // Appends BleCodec.encode of the four ints before the suffix; the returned text includes
        // whatever the builder already held.
        prefix.append(BleCodec.encode(resId, productType, moduleOption, productCode));
        prefix.append(suffix);
        return prefix.toString();
    }

    public static StringBuilder appendAll(StringBuilder builder, String left, char marker, String right) {
        builder.append(left);
        builder.append(marker);
        return builder.append(right);
    }
}
