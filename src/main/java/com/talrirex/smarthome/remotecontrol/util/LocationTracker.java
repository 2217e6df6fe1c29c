/*
 * Keeps one process-wide tracker that takes a single location fix. Its listener, built in the
 * private constructor, copies latitude and longitude from the first non-null update and then stops
 * listening, so the coordinates stay 0.0 until that fix arrives. getInstance creates the tracker
 * on first use, taking the application context from BaseApplication for the permission checks.
 */
package com.talrirex.smarthome.remotecontrol.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.talrirex.smarthome.application.BaseApplication;
import com.talrirex.smarthome.common.utils.LogUtil;

public class LocationTracker {
    private static LocationTracker instance;
    private LocationManager locationManager;
    private Context context;
    private double latitude = 0.0D;
    private double longitude = 0.0D;
    private LocationListener locationListener;

    private LocationTracker() {
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Null locations are skipped so the tracker keeps waiting for a real fix.
                if (location != null) {
                    updateLocation(location);
                }

            }

            public void onProviderDisabled(String provider) {
                LogUtil.debug("LocationManagerUtil", "onProviderDisabled " + provider);
            }

            public void onProviderEnabled(String provider) {
                LogUtil.debug("LocationManagerUtil", "onProviderEnabled " + provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                LogUtil.debug("LocationManagerUtil", "onStatusChanged " + provider);

            }
        };
        this.context = BaseApplication.getInstance();
    }

    /**
     * synchronized so concurrent first calls cannot create two trackers.
     */
    public synchronized static LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    private void updateLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        LogUtil.debug("LocationManagerUtil", "location latitude is :  " + location.getLatitude() + "   longitude is " + location.getLongitude());
        // Stopping right after the first fix makes tracking one-shot.
        stopLocationUpdates();
    }

    public void stopLocationUpdates() {
        if ((locationManager != null) && (this.locationListener != null)) {
            // removeUpdates needs a location permission; when both fine and coarse are denied the
            // method returns here, leaving both the manager and the listener fields set.
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
            locationManager.removeUpdates(locationListener);
            // With the manager cleared, a repeated call skips this removal block.
            locationManager = null;
        }
        if (locationListener != null) {
            locationListener = null;
        }
    }

}
