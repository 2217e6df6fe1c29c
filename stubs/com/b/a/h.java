/*
 * Stand-in for the obfuscated logger library (see b.java): h is the pretty format strategy and its
 * builder (thread info on/off, method count, method offset, tag), writing through android.util.Log.
 */
package com.b.a;

import android.util.Log;

/**
 * methodCount and methodOffset are stored but never printed. Each message becomes one plain Log
 * line, unlike the logger library's pretty strategy, which draws a bordered box with the calling
 * methods' stack lines.
 */
public class h implements b {
    public final boolean showThread;
    public final int methodCount;
    public final int methodOffset;
    public final String tag;

    h(boolean showThread, int methodCount, int methodOffset, String tag) {
        this.showThread = showThread;
        this.methodCount = methodCount;
        this.methodOffset = methodOffset;
        this.tag = tag;
    }

    public static Builder a() {
        return new Builder();
    }

    @Override
    public void a(int priority, String tag, String message) {
        String fullTag = tag == null || tag.isEmpty() || tag.equals(this.tag) ? this.tag : this.tag + "-" + tag;
        String text = showThread ? "[" + Thread.currentThread().getName() + "] " + message : message;
        Log.println(priority, fullTag, text);
    }

    public static class Builder {
        boolean showThread = true;
        int methodCount = 2;
        int methodOffset = 0;
        String tag = "PRETTY_LOGGER";

        public Builder a(boolean showThreadInfo) {
            this.showThread = showThreadInfo;
            return this;
        }

        public Builder a(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder b(int methodOffset) {
            this.methodOffset = methodOffset;
            return this;
        }

        public Builder a(String tag) {
            this.tag = tag;
            return this;
        }

        public h a() {
            return new h(showThread, methodCount, methodOffset, tag);
        }
    }
}
