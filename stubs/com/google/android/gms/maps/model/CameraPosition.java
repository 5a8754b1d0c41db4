// Stand-in for Google Play services' com.google.android.gms.maps.model.CameraPosition: the map's
// centre and zoom (the stand-in's camera is never tilted or turned).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
