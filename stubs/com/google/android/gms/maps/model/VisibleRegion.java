// Stand-in for Google Play services' com.google.android.gms.maps.model.VisibleRegion: the part of
// the map the viewport shows (the stand-in's map is never tilted, so its bounds say it all).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
