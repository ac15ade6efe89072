// Stand-in for the AMap search SDK (com.amap.api.services.geocoder): the result of a geocode (address
// to point). The app asks for none, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
