// Stand-in for the AMap location SDK (com.amap.api.location): the location client. The real one
// locates with AMap's own positioning and servers; this hands on to Android's LocationManager on the
// host: with the location cache allowed, the fix it already has (the newest of the GPS and network
// providers' last known locations) at once, else the fixes of the enabled providers as they come, one
// only when the option asks for one. With the address asked for, each fix is reverse geocoded first (GeocodeSearch, which
// hands on to Android's Geocoder). The listener gets each fix on the main thread; no permission or
// no enabled provider gives a fix with an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationListener updates;
    /** Counts the starts and stops, so a fix of a stopped run is not handed on. */
    private int run;

    public AMapLocationClient(Context context) throws Exception {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        int current = run;
        try {
            Location last = null;
            boolean enabled = false;
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    enabled = true;
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null && (last == null || known.getTime() > last.getTime())) {
                        last = known;
                    }
                }
            }
            if (!enabled) {
                fail(current, AMapLocation.ERROR_CODE_FAILURE_LOCATION, "location services are off");
                return;
            }
            if (last != null && option.isLocationCacheEnable()) {
                located(current, last);
                if (option.isOnceLocation()) {
                    return;
                }
            }
            updates = location -> located(current, location);
            for (String provider : PROVIDERS) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            fail(current, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
    }

    public void stopLocation() {
        run++;
        removeUpdates();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void removeUpdates() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }

    private void located(int current, Location location) {
        if (option.isOnceLocation()) {
            removeUpdates();
        }
        AMapLocation fix = new AMapLocation(location);
        if (!option.isNeedAddress()) {
            deliver(current, fix);
            return;
        }
        new Thread(() -> {
            try {
                RegeocodeAddress address = new GeocodeSearch(context).getFromLocation(
                        new RegeocodeQuery(new LatLonPoint(fix.getLatitude(), fix.getLongitude()), 200, GeocodeSearch.AMAP));
                fix.setProvince(address.getProvince());
                fix.setCity(address.getCity());
                fix.setDistrict(address.getDistrict());
                // AMap fills adCode with the district's code and cityCode with the city's code.
                // Here adCode gets whatever code GeocodeSearch found by name: a district's, a
                // city's, a province's, or null. cityCode is never set.
                fix.setAdCode(address.getTowncode());
                fix.setAddress(address.getFormatAddress());
            } catch (AMapException e) {
                // the fix is handed on without its address
            }
            deliver(current, fix);
        }, "AMapLocationClient").start();
    }

    private void fail(int current, int errorCode, String errorInfo) {
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setErrorCode(errorCode);
        fix.setErrorInfo(errorInfo);
        deliver(current, fix);
    }

    private void deliver(int current, AMapLocation fix) {
        handler.post(() -> {
            if (current == run && listener != null) {
                listener.onLocationChanged(fix);
            }
        });
    }
}
