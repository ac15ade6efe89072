// Stand-in for the AMap search SDK (com.amap.api.services.geocoder): an area of interest (a campus,
// a park, an estate) an address lies in.
package com.amap.api.services.geocoder;

public class AoiItem {

    private final String aoiName;

    AoiItem(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
