// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map's controls. The stand-in map draws
// no controls, so the setting is only kept.
package com.amap.api.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public final void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
