// Stand-in for Google Play services' com.google.android.gms.maps.Projection: Web Mercator at the
// camera's zoom (a world 256 dp wide at zoom 0) over the map's fixed viewport.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /**
     * Unlike Play services, which measures the map view's real size, these bounds come from a
     * fixed 360x640 dp viewport, clamped at the world's top and bottom edges.
     */
    public VisibleRegion getVisibleRegion() {
        double world = 256 * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double x = (camera.target.longitude + 180) / 360 * world;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double halfWidth = GoogleMap.VIEWPORT_WIDTH_DP / 2.0;
        double halfHeight = GoogleMap.VIEWPORT_HEIGHT_DP / 2.0;
        LatLng southwest = toLatLng(x - halfWidth, Math.min(world, y + halfHeight), world);
        LatLng northeast = toLatLng(x + halfWidth, Math.max(0, y - halfHeight), world);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(lat, x / world * 360 - 180);
    }
}
