/*
 * Cluster renderer for AbstractMarker items. A single item keeps the icon from its own stored
 * MarkerOptions, so a CameraMarker shows the shared camera icon, and is drawn flat. Clusters of
 * every size get the same dark background color.
 */
package cloud.dravara.mobile.videocontrol.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;

public class OwnIconRendered extends DefaultClusterRenderer<AbstractMarker> {

    private Context mContext;
    private IconGenerator mClusterIconGenerator;
    private List<Drawable> mClustersIcon;

    public OwnIconRendered(Context context, GoogleMap map, ClusterManager<AbstractMarker> clusterManager) {
        super(context, map, clusterManager);
        this.mContext = context;
        this.mClustersIcon = new ArrayList<>();
    }

    @Override
    protected void onBeforeClusterItemRendered(AbstractMarker item, MarkerOptions markerOptions) {
        markerOptions.icon(item.getMarker().getIcon());
        // A flat marker lies against the map surface and turns with it instead of always facing
        // the screen.
        markerOptions.flat(true);
    }
    @Override
    protected int getColor(int clusterSize) {
        // The size is ignored, so a cluster of 5 and one of 500 get the same color.
        return Color.parseColor("#1e1e1e");
    }
}
