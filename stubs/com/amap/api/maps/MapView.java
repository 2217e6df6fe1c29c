/*
 * Stand-in for com.amap.api.maps.MapView (AMap map SDK, not served by Maven Central; a map
 * renderer): a plain view that shows the last "my location" as text instead of map tiles, with the
 * lifecycle calls the SDK's view takes.
 */
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends TextView {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public AMap getMap() {
        return map;
    }

    void showLocation(Location location) {
        setText(String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude()));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }
}
