// Stand-in for the AMap search SDK (com.amap.api.services.geocoder): geocoding. The real one asks
// AMap's servers; this hands a reverse geocode on to Android's Geocoder on the host, off the main
// thread, and answers the listener on the main thread. AMap's answer carries the administrative code
// of the place; Geocoder gives only names, so the code is looked up by the names in the division
// list the app ships (assets/area.json: provinces, their cities, their districts, each with code and
// name).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class GeocodeSearch {

    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) throws AMapException {
        this.context = context.getApplicationContext();
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The address at the query's point; fails when Geocoder is unreachable or knows none. */
    public final RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        List<Address> found;
        try {
            found = new Geocoder(context).getFromLocation(query.getPoint().getLatitude(), query.getPoint().getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            throw new AMapException(String.valueOf(e.getMessage()));
        }
        if (found == null || found.isEmpty()) {
            throw new AMapException("no address at " + query.getPoint().getLatitude() + "," + query.getPoint().getLongitude());
        }
        Address address = found.get(0);
        return new RegeocodeAddress(address, areaCode(address.getAdminArea(), address.getLocality(), address.getSubLocality()));
    }

    /** Reverse geocodes off the main thread; the listener gets the result, or null and the error code. */
    public final void getFromLocationAsyn(RegeocodeQuery query) {
        new Thread(() -> {
            RegeocodeResult result = null;
            int code = AMapException.CODE_AMAP_SUCCESS;
            try {
                result = new RegeocodeResult(query, getFromLocation(query));
            } catch (AMapException e) {
                // Every failure, whether Geocoder is unreachable or finds no address, gets this
                // one code, where AMap's search reports different codes for different failures.
                code = AMapException.CODE_AMAP_CLIENT_IO_EXCEPTION;
            }
            RegeocodeResult answer = result;
            int rCode = code;
            handler.post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(answer, rCode);
                }
            });
        }, "GeocodeSearch").start();
    }

    /**
     * The code of the district named in the province (in the named city first), else of the named
     * city, else of the province; null when the province is not in the list.
     */
    private String areaCode(String provinceName, String cityName, String districtName) {
        try {
            JSONArray provinces = new JSONArray(readAreas());
            for (int p = 0; p < provinces.length(); p++) {
                JSONObject province = provinces.getJSONObject(p);
                if (!province.getString("name").equals(provinceName)) {
                    continue;
                }
                JSONArray cities = province.optJSONArray("childs");
                String cityCode = null;
                String districtCode = null;
                for (int c = 0; cities != null && c < cities.length(); c++) {
                    JSONObject city = cities.getJSONObject(c);
                    boolean named = city.getString("name").equals(cityName);
                    if (named) {
                        cityCode = city.getString("code");
                    }
                    JSONArray districts = city.optJSONArray("childs");
                    for (int d = 0; districts != null && d < districts.length(); d++) {
                        JSONObject district = districts.getJSONObject(d);
                        if (district.getString("name").equals(districtName) && (districtCode == null || named)) {
                            districtCode = district.getString("code");
                        }
                    }
                }
                return districtCode != null ? districtCode : cityCode != null ? cityCode : province.getString("code");
            }
        } catch (IOException | JSONException e) {
            return null;
        }
        return null;
    }

    private String readAreas() throws IOException {
        try (InputStream in = context.getAssets().open("area.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
