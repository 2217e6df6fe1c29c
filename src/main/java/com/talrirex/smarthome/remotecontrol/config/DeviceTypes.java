/*
 * Fixed label arrays for the remote control, plus static selection indices shared across the whole
 * process.
 */
package com.talrirex.smarthome.remotecontrol.config;

public final class DeviceTypes {
    public static final String[] SOURCE_NAMES = {"视频", "应用", "信号源"};
    public static final String[] CATEGORY_NAMES = {"体育", "音乐", "娱乐"};
    /**
     * Index-aligned with CATEGORY_NAMES; a selectedCategory value picks from both.
     */
    public static final String[] CATEGORY_CODES = {"sport", "music", "ett"};
    public static final String[] DEVICE_TYPE_NAMES = {"乐视电视", "其它设备"};

    /**
     * Each selected* value is an index into its array; 0 means the first entry.
     */
    public static int selectedDeviceType = 0;
    public static int selectedCategory = 0;
    public static int selectedSource = 0;
}
