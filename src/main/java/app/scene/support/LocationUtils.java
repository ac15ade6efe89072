/*
 * Location helpers built on Android location services and AMap types. They format a coordinate
 * pair, build a place name from a reverse-geocode result, read the last GPS fix when either
 * location permission is granted, and report whether GPS or network location is on.
 */
package app.scene.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class LocationUtils {

    /**
     * Rounds each coordinate half-up to six decimals and joins them as lat:lng; for example,
     * 39.9087246 and 116.3974779 give 39.908725:116.397478.
     */
    public static String formatLatLng(LatLng latLng) {
        BigDecimal lat = new BigDecimal(latLng.latitude);
        BigDecimal lng = new BigDecimal(latLng.longitude);
        return lat.setScale(6, RoundingMode.HALF_UP).toString() +
                ":" +
                lng.setScale(6, RoundingMode.HALF_UP).toString();
    }


    /**
     * Appends the first area-of-interest name to the district. If that lookup throws, for example
     * on an empty list, the township is appended instead.
     */
    public static String getLocationName(RegeocodeResult regeocodeResult) {
        String locationName = regeocodeResult.getRegeocodeAddress().getDistrict();
        try {
            locationName = regeocodeResult.getRegeocodeAddress().getDistrict() + regeocodeResult.getRegeocodeAddress().getAois().get(0).getAoiName();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                locationName = locationName + regeocodeResult.getRegeocodeAddress().getTownship();
            } catch (Exception ex) {
                locationName = locationName + regeocodeResult.getRegeocodeAddress().getTownship();
            }
        }
        return locationName;
    }

    /**
     * Without a location permission the result is null. With one, only the provider named gps is
     * queried, and its cached fix is returned, or null if it has none.
     */
    public static Location getLastKnownLocation(Context context) {
        if ((ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {

            LocationManager mLocationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = mLocationManager.getAllProviders();
            Location bestLocation = null;
            for (String provider : providers) {
                if (provider.equals("gps")) {
                    Location l = mLocationManager.getLastKnownLocation(provider);
                    if (l != null) {
                        if (bestLocation == null) {
                            bestLocation = l;
                        }
                    }
                }
            }
            return bestLocation;
        }
        return null;
    }

    public static final boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps_enabled || network_enabled) {
            return true;
        } else {
            return false;
        }
    }

}
