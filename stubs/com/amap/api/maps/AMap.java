// Stand-in for the AMap 3D map SDK (com.amap.api.maps): the map of a MapView. It keeps the camera
// position; a camera move reaches the camera listener as AMap reports one, onCameraChange and then
// onCameraChangeFinish on the main thread, without the animation. It draws no map.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class AMap {

    /** Metres per pixel of a 256-pixel Web Mercator tile at zoom 0 on the equator. */
    private static final double EQUATOR_METRES_PER_PIXEL = 156543.03392;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    // AMap opens on Beijing at zoom 10 until the camera is moved
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private OnCameraChangeListener cameraChangeListener;
    private OnMapLoadedListener mapLoadedListener;
    boolean destroyed;

    AMap() {
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final void animateCamera(CameraUpdate update) {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            cameraPosition = new CameraPosition(update.target, update.zoom, cameraPosition.tilt, cameraPosition.bearing);
            if (cameraChangeListener != null) {
                cameraChangeListener.onCameraChange(cameraPosition);
                cameraChangeListener.onCameraChangeFinish(cameraPosition);
            }
        });
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public final void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    /** Metres one screen pixel spans at the camera's zoom and latitude. */
    public final float getScalePerPixel() {
        return (float) (EQUATOR_METRES_PER_PIXEL * Math.cos(Math.toRadians(cameraPosition.target.latitude))
                / Math.pow(2, cameraPosition.zoom));
    }

    /** The map is ready once its view is created. */
    void loaded() {
        handler.post(() -> {
            if (!destroyed && mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        });
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
