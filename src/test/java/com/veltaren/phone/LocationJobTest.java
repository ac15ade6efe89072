/*
 * Checks that the map picker places a new house where the host says it is, and that the air
 * quality reference area can be searched by name and picked. The HostGeocoder shadow replaces
 * Geocoder for this class. Its static places list is what both reverse and name lookups search;
 * the test fills it before launch, and Robolectric empties it through the resetter between tests.
 * hostIsAt also gives the shadowed LocationManager a GPS fix at the place's point, so the located
 * point and the geocoder's nearest place agree.
 */
package com.veltaren.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.hjq.widget.layout.SettingBar;
import com.veltaren.phone.ui.activity.AirQualityActivity;
import com.veltaren.phone.ui.activity.FamilyInfoActivity;
import com.veltaren.phone.ui.activity.HomeActivity;
import com.veltaren.phone.ui.activity.map.LocationActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The location job: a house made from house management at the place the map picker locates (the
 * host's location and geocoder), shown on the weather card; the air quality reference area searched
 * and picked on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationJobTest.HostGeocoder.class)
public class LocationJobTest {
    /**
     * Null until the test starts the app, which closeTheApp checks.
     */
    private AppRunner runner;

    @After
    public void closeTheApp() {
        if (runner != null) runner.close();
    }

    @Test
    public void aHouseMadeAtTheLocatedPlaceShowsItsDistrictAndTheAirQualityAreaIsPickedOnTheMap() {
        runner = AppRunner.start();
        String phone = runner.backend.registerUser("13400000001", "pass1").phone;
        runner.backend.addHouse(phone, "Old flat");
        // This place is known only to the geocoder, not to the location fix; the name search finds
        // it later.
        HostGeocoder.places.add(place(31.19, 121.44, "上海市", "上海市", "徐汇区", "徐家汇"));
        // This place is at the host's fix, so a reverse lookup there returns it first.
        hostIsAt(place(39.98, 116.31, "北京市", "北京市", "海淀区", "中关村"));
        runner.savedLogin(phone, "pass1");
        runner.launch().tap("Me").tap(R.id.home_manage).tap(R.id.btn_add_house);
        assertEquals(FamilyInfoActivity.class, runner.current().getClass());
        runner.tap(R.id.btn_family_name).type(R.id.edit_name, "Lake house").tap(R.id.btn_save);

        runner.tap(R.id.btn_family_location);
        assertEquals(LocationActivity.class, runner.current().getClass());
        // OK accepts the located place, and the form then shows its address line, 北京市海淀区中关村 as
        // built by place.
        runner.tap("OK");
        assertTrue(runner.texts().toString(), runner.texts().contains("北京市海淀区中关村"));
        runner.tap("Save");
        assertEquals(HomeActivity.class, runner.current().getClass());
        JsonObject house = null;
        // The last house with this name wins; if none matched, house stays null and the next line
        // throws.
        for (JsonObject h : runner.backend.store().houses.values()) if ("Lake house".equals(h.get("name").getAsString())) house = h;
        assertEquals("海淀区", house.get("district").getAsString());
        assertEquals("110108", house.get("districtId").getAsString());
        assertEquals(39.98, house.get("latitude").getAsDouble(), 1e-6);
        // The district of the new house is shown on Home's weather card.
        assertTrue(runner.texts().toString(), runner.texts().contains("海淀区"));

        // a linkage condition on the outdoor air quality, its reference area searched on the map
        runner.tap("Smart").tap(R.id.btn_add).tap("Environment").tap(R.id.btn_pm25);
        assertEquals(AirQualityActivity.class, runner.current().getClass());
        runner.tap(R.id.setting_reference_area);
        assertEquals(LocationActivity.class, runner.current().getClass());
        // "徐家" occurs only in the Shanghai place's address line, 上海市徐汇区徐家汇, so the search offers
        // only that place.
        runner.type(R.id.et_addr, "徐家").tap("徐家汇").tap("OK");
        assertEquals(AirQualityActivity.class, runner.current().getClass());
        // The reference area is shown as province, city and district, separated by spaces.
        assertEquals("上海市 上海市 徐汇区", ((SettingBar) runner.shown(R.id.setting_reference_area)).getRightText().toString());
    }

    /** The host's location is the place's point, and its geocoder knows the place. */
    private void hostIsAt(Address place) {
        LocationManager locationManager = (LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE);
        // Location and the GPS provider are both switched on before the fix is simulated.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(place.getLatitude());
        location.setLongitude(place.getLongitude());
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // The same Address is registered, so a reverse lookup at exactly this point finds it at
        // distance zero.
        HostGeocoder.places.add(place);
    }

    private static Address place(double latitude, double longitude, String province, String city, String district, String name) {
        Address address = new Address(Locale.CHINA);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setFeatureName(name);
        address.setAddressLine(0, province + district + name);
        return address;
    }

    /** The host's geocoder: the places it knows, the nearest for a point, those named for a name. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static, so every Geocoder the app creates sees the same places; reset clears it between
         * tests.
         */
        static final List<Address> places = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so code that checks isPresent goes on to geocode.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Sorts a copy by straight-line distance in degrees. From (39.98, 116.31), the Beijing
            // place is 0 away and the Shanghai place is hypot(8.79, 5.13), about 10.18.
            List<Address> nearest = new ArrayList<>(places);
            nearest.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
            // Capped by both maxResults and the list size, so no places gives an empty list rather
            // than an exception.
            return nearest.subList(0, Math.min(maxResults, nearest.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            List<Address> named = new ArrayList<>();
            for (Address place : places) if (place.getAddressLine(0).contains(locationName) && named.size() < maxResults) named.add(place);
            return named;
        }

        @Resetter
        public static void reset() {
            places.clear();
        }
    }
}
