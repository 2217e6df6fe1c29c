/* Stand-in for com.amap.api.maps.LocationSource (AMap map SDK): the map's source of "my location". */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
