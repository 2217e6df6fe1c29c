/*
 * Pairs a path with a mode saying whether it lies in assets, resources or SD card storage.
 */
package com.synenix.sdk.helper;

public class ResPath {
    public enum ResPathMode{
        ASSETS,
        RESOURCES,
        SDCARD
    };
    private ResPathMode mode;
    private String path;

    public ResPathMode getMode() {
        return this.mode;
    }

    public String getPath() {
        return this.path;
    }    
}
