/*
 * Pairs a resource location with extra string settings, exposing getters only.
 */
package com.synenix.sdk.helper;

import java.util.Map;

public class ResConfig {
    private ResPath resPath;
    private Map<String,String> extras;

    public ResPath getResPath() {
        return this.resPath;
    }
    public Map<String,String> getExtras() {
        return this.extras;
    }
}
