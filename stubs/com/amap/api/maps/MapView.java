// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map view. The real one renders with a
// native library and map tiles from AMap's servers; this is a plain, empty view that holds its
// AMap and follows the activity's lifecycle calls.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public final void onCreate(Bundle savedInstanceState) {
        map.loaded();
    }

    /**
     * This and onPause are empty; AMap's MapView resumes and pauses its rendering here, but this
     * view draws nothing.
     */
    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
        map.destroyed = true;
    }
}
