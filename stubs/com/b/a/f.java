// Stand-in for the obfuscated logging library com.b.a: the static logger facade (clear and add
// adapters, a tagged printer, warn), handing each entry to the adapters that let it pass.
package com.b.a;

import android.util.Log;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class f {
    private static final List<a_2> adapters = new CopyOnWriteArrayList<>();

    private f() {}

    /** Removes every adapter. */
    public static void a() { adapters.clear(); }

    /** Adds an adapter. */
    public static void a(a_2 adapter) { adapters.add(adapter); }

    /** A printer for one tag. */
    public static g a(String tag) { return new g(tag); }

    /** warn */
    public static void b(String message, Object... args) { print(Log.WARN, null, message, args); }

    static void print(int priority, String tag, String message, Object... args) {
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        for (a_2 adapter : adapters) {
            if (adapter.a(priority, tag)) adapter.log(priority, tag, text);
        }
    }
}
