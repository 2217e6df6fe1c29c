/* Stand-in for com.amap.api.location.AMapLocationClientOption (AMap location SDK): the location mode. */
package com.amap.api.location;

/**
 * Only the location mode is kept, unlike AMap's option class, which has many more settings.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }
}
