// Stand-in for the obfuscated logging library com.b.a: the format strategy, built through h.a()
// (show-thread flag, tag, method count, method offset), writing through android.util.Log.
package com.b.a;

import android.util.Log;

public class h implements b {
    private final String tag;

    private h(Builder builder) {
        this.tag = builder.tag;
    }

    public static Builder a() {
        return new Builder();
    }

    @Override
    public void log(int priority, String logTag, String message) {
        Log.println(priority, logTag != null ? logTag : tag, message);
    }

    public static class Builder {
        private String tag = "AppSdk";

        public Builder a(boolean showThreadInfo) { return this; }

        public Builder a(String tag) { this.tag = tag; return this; }

        public Builder a(int methodCount) { return this; }

        public Builder b(int methodOffset) { return this; }

        public h a() { return new h(this); }
    }
}
