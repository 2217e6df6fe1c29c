/*
 * Stand-in for the obfuscated logger library (see b.java): a_2 is the Android log adapter, which
 * logs every line through its format strategy; subclasses override a(priority, tag) to filter.
 */
package com.b.a;

public class a_2 implements c {
    public final b strategy;

    public a_2(b strategy) {
        this.strategy = strategy;
    }

    @Override
    public boolean a(int priority, String tag) {
        return true;
    }

    @Override
    public void a(int priority, String tag, String message) {
        strategy.a(priority, tag, message);
    }
}
