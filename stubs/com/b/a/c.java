/*
 * Stand-in for the obfuscated logger library (see b.java): c is a log adapter, asked first
 * whether a line of this priority and tag is logged.
 */
package com.b.a;

public interface c {
    boolean a(int priority, String tag);

    void a(int priority, String tag, String message);
}
