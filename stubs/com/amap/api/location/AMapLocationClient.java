/*
 * Stand-in for com.amap.api.location.AMapLocationClient (AMap location SDK, not served by Maven
 * Central). It hands on to Android's own LocationManager: startLocation reports the last known fix
 * of the providers the mode allows (GPS first for high accuracy), or an AMapLocation with error
 * code 12 (no location) when there is none or the permission is missing.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void startLocation() {
        started = true;
        AMapLocation result = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.getLocationMode() == AMapLocationClientOption.AMapLocationMode.Battery_Saving
                ? new String[]{LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        if (manager != null) {
            for (String provider : providers) {
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        result = new AMapLocation(last);
                        break;
                    }
                } catch (SecurityException | IllegalArgumentException ignored) {
                }
            }
        }
        if (result == null) {
            result = new AMapLocation("none");
            result.setErrorCode(12);
            result.setErrorInfo("no location");
        }
        if (listener != null) {
            listener.onLocationChanged(result);
        }
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
