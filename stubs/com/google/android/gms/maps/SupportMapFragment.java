// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment: a support
// fragment with a plain view (no map is drawn) that hands its GoogleMap stand-in to getMapAsync
// callbacks on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        MapView.readyLater(map, callback);
    }
}
