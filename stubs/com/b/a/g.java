/*
 * Stand-in for the obfuscated logger library (see b.java): g is a printer for one tag: a debug,
 * b error, c info, each formatting its message with the arguments.
 */
package com.b.a;

import android.util.Log;

public class g {
    public final String tag;

    g(String tag) {
        this.tag = tag;
    }

    public void a(String message, Object... args) {
        f.log(Log.DEBUG, tag, message, args);
    }

    public void b(String message, Object... args) {
        f.log(Log.ERROR, tag, message, args);
    }

    public void c(String message, Object... args) {
        f.log(Log.INFO, tag, message, args);
    }
}
