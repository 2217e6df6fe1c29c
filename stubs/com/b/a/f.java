/*
 * Stand-in for the obfuscated logger library (see b.java): f is the facade holding the log
 * adapters. a() clears them, a(adapter) adds one, a(tag) gives the printer for a tag, b(message)
 * logs a warning.
 */
package com.b.a;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class f {
    static final List<c> adapters = new CopyOnWriteArrayList<>();

    private f() {
    }

    public static void a() {
        adapters.clear();
    }

    public static void a(c adapter) {
        adapters.add(adapter);
    }

    public static g a(String tag) {
        return new g(tag);
    }

    public static void b(String message) {
        log(Log.WARN, null, message);
    }

    static void log(int priority, String tag, String message, Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        for (c adapter : adapters) {
            if (adapter.a(priority, tag)) {
                adapter.a(priority, tag, text);
            }
        }
    }
}
