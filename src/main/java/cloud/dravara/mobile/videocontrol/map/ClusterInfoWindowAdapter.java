/*
 * Info-window adapter tied to one chosen cluster. getInfoWindow logs the marker and the
 * description of each CameraMarker in that cluster, and both methods return null, so the map shows
 * its default info window.
 */
package cloud.dravara.mobile.videocontrol.map;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;

public class ClusterInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;
    private Cluster<AbstractMarker> cluster;

    public ClusterInfoWindowAdapter(Context context, Cluster<AbstractMarker> choosedCluster) {
        this.context = context;
        this.cluster = choosedCluster;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        Log.e(getClass().getCanonicalName(), marker.toString());

        // Items of other AbstractMarker types are skipped without logging.
        for(AbstractMarker ci : cluster.getItems()) {
            if(ci instanceof CameraMarker) {
                Log.e(getClass().getCanonicalName(), "streamID: " + ((CameraMarker)ci).getDescription());
            }
        }



        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
