// Stand-in for Google Play services' com.google.android.gms.maps.model.LatLngBounds: a
// latitude/longitude rectangle, which may cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Accepts a southwest lying north of northeast; Play services throws IllegalArgumentException
     * for that.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean latitude = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        if (southwest.longitude <= northeast.longitude) {
            return latitude && southwest.longitude <= point.longitude && point.longitude <= northeast.longitude;
        }
        return latitude && (southwest.longitude <= point.longitude || point.longitude <= northeast.longitude);
    }
}
