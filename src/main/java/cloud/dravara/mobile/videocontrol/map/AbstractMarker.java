/*
 * A map point for the clustering library: latitude and longitude are fixed at construction and
 * become a new LatLng on each getPosition call, while the title and snippet are read from the
 * MarkerOptions given to setMarker.
 */
package cloud.dravara.mobile.videocontrol.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;

public abstract class AbstractMarker implements ClusterItem {

    private double latitude;
    private double longitude;
    private MarkerOptions marker;

    public AbstractMarker(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public MarkerOptions getMarker() {
        return marker;
    }

    public void setMarker(MarkerOptions marker) {
        this.marker = marker;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        // Needs setMarker first; with no options set, marker is null here and so is the snippet's
        // source below.
        return marker.getTitle();
    }

    @Override
    public String getSnippet() {
        return marker.getSnippet();
    }
}
