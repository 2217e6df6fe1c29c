/*
 * Stand-in for com.amap.api.maps.AMap (AMap map SDK, not served by Maven Central; a map renderer):
 * keeps the location source, activates it when my-location is enabled, and remembers the last
 * location the source reported, which MapView shows as text.
 */
package com.amap.api.maps;

import android.location.Location;

public class AMap {
    public static final int LOCATION_TYPE_SHOW = 1;
    public static final int LOCATION_TYPE_LOCATE = 2;

    private final MapView view;
    private LocationSource source;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;

    AMap(MapView view) {
        this.view = view;
    }

    public void setLocationSource(LocationSource source) {
        this.source = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (source == null) {
            return;
        }
        if (enabled) {
            source.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.showLocation(location);
                }
            });
        } else {
            source.deactivate();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    void destroy() {
        if (myLocationEnabled && source != null) {
            source.deactivate();
        }
        myLocationEnabled = false;
    }
}
