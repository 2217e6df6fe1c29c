// Stand-in for the obfuscated logging library com.b.a (not served anywhere): the format strategy
// type that a log adapter is built from. Only what the SDK loggers call.
package com.b.a;

public interface b {
    void log(int priority, String tag, String message);
}
