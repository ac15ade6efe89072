// Stand-in for the AMap search SDK (com.amap.api.services.geocoder): the address a reverse geocode
// finds, made from the Address Android's Geocoder gives: the province is its admin area, the city
// its locality, the district its sub-locality, the township its thoroughfare, the area of interest
// its feature name, the formatted address its first address line; the town code is the
// administrative code of the district (or city, or province) found by name (GeocodeSearch).
package com.amap.api.services.geocoder;

import android.location.Address;

import java.util.ArrayList;
import java.util.List;

public final class RegeocodeAddress {

    private final String formatAddress;
    private final String province;
    private final String city;
    private final String district;
    private final String township;
    private final List<AoiItem> aois = new ArrayList<>();
    private final String towncode;

    RegeocodeAddress(Address address, String towncode) {
        province = address.getAdminArea();
        city = address.getLocality();
        district = address.getSubLocality();
        township = address.getThoroughfare();
        if (address.getFeatureName() != null) {
            aois.add(new AoiItem(address.getFeatureName()));
        }
        formatAddress = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        this.towncode = towncode;
    }

    public final String getFormatAddress() {
        return formatAddress;
    }

    public final String getProvince() {
        return province;
    }

    public final String getCity() {
        return city;
    }

    public final String getDistrict() {
        return district;
    }

    public final String getTownship() {
        return township;
    }

    public final List<AoiItem> getAois() {
        return aois;
    }

    /**
     * AMap gives the township's code here; this holds the district-, city- or province-level code
     * from GeocodeSearch's name lookup, or null.
     */
    public final String getTowncode() {
        return towncode;
    }
}
