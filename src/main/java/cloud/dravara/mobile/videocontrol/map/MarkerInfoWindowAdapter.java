/*
 * Info-window adapter that replaces the whole window with a view inflated from one layout on each
 * call. The view is not filled with any marker data, and since getInfoWindow never returns null,
 * getInfoContents is never asked.
 */
package cloud.dravara.mobile.videocontrol.map;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import cloud.dravara.mobile.videocontrol.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private LayoutInflater inflater;

    public MarkerInfoWindowAdapter(LayoutInflater li) {
        this.inflater = li;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Log.e(getClass().getCanonicalName(), "Marker info");

        // A null parent means the layout's root layout parameters are not applied, and a new view
        // is made every time.
        View infoWindow = inflater.inflate(R.layout.view_marker_window_info, null);


        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
