package com.jd.smartcloudmobilesdk.gateway;

import java.util.List;

/**
 * Events of a sub-device scan through a gateway, on the main thread: the devices activated, and
 * each second of the scan window (total and remaining milliseconds; remaining 0 ends it).
 */
public abstract class GatewayScanCallback {
    public abstract void onScanResult(List<GatewayScanDevice> list);

    public void onTimerTick(long total, long remaining) {
    }
}
