/*
 * Static null-or-empty checks for text, collections and maps.
 */
package com.zenromex.login.network.util;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

/**
 * 文本与集合的判空工具
 */
public class StatusFormatter {

    public static boolean hasContent(String text) {
        // Whitespace-only text counts as empty, so "  " gives false and " a " gives true.
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim());
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
