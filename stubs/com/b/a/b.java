/*
 * Stand-in for the logger library that the SDK loggers (com.talrirex.jdsdk.SdkLogger,
 * com.raltevio.elink.utils.SdkLogger) reach under obfuscated names: b is its format strategy,
 * which writes one log line.
 */
package com.b.a;

public interface b {
    void a(int priority, String tag, String message);
}
