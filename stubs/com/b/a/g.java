// Stand-in for the obfuscated logging library com.b.a: the printer returned by f.a(tag).
package com.b.a;

import android.util.Log;

public class g {
    private final String tag;

    g(String tag) {
        this.tag = tag;
    }

    /** debug */
    public void a(String message, Object... args) { f.print(Log.DEBUG, tag, message, args); }

    /** error */
    public void b(String message, Object... args) { f.print(Log.ERROR, tag, message, args); }

    /** info */
    public void c(String message, Object... args) { f.print(Log.INFO, tag, message, args); }
}
