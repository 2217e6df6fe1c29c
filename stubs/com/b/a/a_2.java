// Stand-in for the obfuscated logging library com.b.a: a log adapter over a format strategy;
// subclasses decide through a(priority, tag) which entries pass.
package com.b.a;

public class a_2 {
    private final b strategy;

    public a_2(b strategy) {
        this.strategy = strategy;
    }

    public boolean a(int priority, String tag) {
        return true;
    }

    void log(int priority, String tag, String message) {
        strategy.log(priority, tag, message);
    }
}
