/*
 * Shows the user's or a sub-user's cameras as clustered markers on a Google map, with a bottom
 * sheet listing the cameras of a tapped cluster. The map view, toolbar and hidden sheet are set up
 * in onCreateView, and only when Play services are available. onMapReady then builds the
 * ClusterManager and points the map's listeners at it. Only after that does it call loadCameras,
 * because the list callback adds items to that manager. The cameras map, keyed by devcode, is what
 * the info window and openCamera look up. selectedCameras is the list the sheet's adapter shows.
 */
package cloud.dravara.mobile.videocontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.api.pojo.PublicCamera;
import cloud.dravara.mobile.videocontrol.api.pojo.UserBalance;
import cloud.dravara.mobile.videocontrol.map.AbstractMarker;
import cloud.dravara.mobile.videocontrol.map.CameraMarker;
import cloud.dravara.mobile.videocontrol.map.OwnIconRendered;
import cloud.dravara.mobile.videocontrol.utils.adapters.ClusterListAdapter;
import cloud.dravara.mobile.videocontrol.utils.adapters.OnClickListener;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivateMapFragment extends Fragment implements OnMapReadyCallback {

    private int id;
    private int sub_id;
    /**
     * The user's balance, handed to CameraView as the camera list does; 0 until getUserBalance answers.
     */
    private double balance;

    private MapView mapView;
    private ClusterManager<AbstractMarker> clusterManager;
    private OwnIconRendered renderer;
    private ClusterListAdapter adapter;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Holds only cameras that have both coordinates. A later camera with the same devcode replaces
     * the earlier entry, though each still gets its own marker.
     */
    private Map<String, CameraInfo> cameras = new HashMap<>();
    /**
     * ClusterListAdapter holds this same list, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<PublicCamera> selectedCameras = new ArrayList<>();

    /**
     * True only while onSuccess reopens a window, which tells getInfoWindow not to attach another
     * callback.
     */
    private boolean isThumbReopen = false;

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(int position) {
            // Sheet positions index selectedCameras, which holds PublicCamera copies; openCamera
            // finds the full CameraInfo by devcode.
            openCamera(selectedCameras.get(position).getDevcode());
        }

        @Override
        public void onLongClick(int position) {
        }
    };

    public static PrivateMapFragment newInstance(int id, int sub_id) {
        PrivateMapFragment fragment = new PrivateMapFragment();
        Bundle args = new Bundle();
        args.putInt("user_id", id);
        args.putInt("sub_id", sub_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read here rather than in onCreate. loadCameras uses them only after onMapReady, which
        // follows this method.
        id = getArguments().getInt("user_id");
        sub_id = getArguments().getInt("sub_id");
        View view = inflater.inflate(R.layout.activity_map, container, false);
        // Without Play services only the layout is inflated and mapView stays null, so the
        // lifecycle forwards below skip it.
        if (isGooglePlayServicesAvailable(getActivity())) {
            mapView = (MapView) view.findViewById(R.id.map_map);
            // The MapView has to be told of lifecycle events by hand: create and resume are
            // forwarded here, and later resume, pause and destroy through the overrides below.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(this);

            Toolbar toolbar = (Toolbar) view.findViewById(R.id.map_toolbar);
            toolbar.setTitle(getString(R.string.nav_map_title));
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

            RecyclerView rv = (RecyclerView) view.findViewById(R.id.bottom_sheet_recycler);
            rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            new LinearSnapHelper().attachToRecyclerView(rv);
            adapter = new ClusterListAdapter(getContext(), selectedCameras, onClickListener);
            rv.setAdapter(adapter);
            // The RecyclerView itself is the bottom sheet; being hideable and set to STATE_HIDDEN
            // keeps it off screen until a cluster is tapped.
            bottomSheetBehavior = BottomSheetBehavior.from(rv);
            bottomSheetBehavior.setHideable(true);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map is destroyed together with the fragment's view, matching its creation in
        // onCreateView.
        if (mapView != null) mapView.onDestroy();
        super.onDestroyView();
    }

    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                // The dialog appears only when the user can resolve the problem; the method
                // returns false either way.
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        clusterManager = new ClusterManager<>(getContext(), googleMap);
        // Kept in a field because the info window needs it to turn a Marker back into its cluster
        // item.
        renderer = new OwnIconRendered(getContext(), googleMap, clusterManager);
        clusterManager.setRenderer(renderer);

        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker marker) {
                // The item is a CameraMarker holding the PublicCamera made in loadCameras; its
                // devcode finds the full CameraInfo with the name and thumbnail URL.
                CameraInfo camera = cameras.get(((CameraMarker) renderer.getClusterItem(marker)).getCamera().getDevcode());
                View view = getLayoutInflater().inflate(R.layout.view_marker_window_info, null);
                ((TextView) view.findViewById(R.id.marker_info_title)).setText(camera.getName());
                ImageView thumb = (ImageView) view.findViewById(R.id.marker_info_thumb);
                RequestCreator load = Picasso.with(getContext())
                        .load(camera.getThumbURL())
                        .placeholder(R.drawable.videocontrol_placeholder);
                // The first call loads the thumbnail with a callback. onSuccess sets the flag only
                // around showInfoWindow, so the fresh call to this method loads without a
                // callback. A window is therefore reopened once per thumbnail rather than again
                // and again.
                if (isThumbReopen) {
                    load.into(thumb);
                } else {
                    // The window is drawn once, so it is reopened when the thumbnail has loaded
                    load.into(thumb, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            isThumbReopen = true;
                            marker.showInfoWindow();
                            isThumbReopen = false;
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Not used for these markers while getInfoWindow returns a view, because that view
                // then forms the whole window.
                return null;
            }
        });
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<AbstractMarker>() {
            @Override
            public boolean onClusterClick(Cluster<AbstractMarker> cluster) {
                // Old entries are dropped first, so the sheet shows exactly the tapped cluster's
                // cameras.
                selectedCameras.clear();
                for (AbstractMarker mark : cluster.getItems()) {
                    selectedCameras.add(((CameraMarker) mark).getCamera());
                }
                adapter.notifyDataSetChanged();
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Returning false leaves the click unconsumed, so the map's default marker-click
                // handling still runs after the sheet opens.
                return false;
            }
        });
        clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<AbstractMarker>() {
            @Override
            public void onClusterItemInfoWindowClick(AbstractMarker marker) {
                openCamera(((CameraMarker) marker).getCamera().getDevcode());
            }
        });

        // The ClusterManager receives the map's events: it re-clusters when the map camera stops,
        // and passes marker clicks, info-window clicks and info-window drawing to the listeners
        // and adapter set above.
        googleMap.setOnCameraIdleListener(clusterManager);
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        // Called last because the list callback adds markers to clusterManager, which exists only
        // from here on.
        loadCameras();
    }

    private void loadCameras() {
        BasicAPI api = new IPEYEBasicService().createService(BasicAPI.class, true, true);
        // As in the camera list, -1 selects the main user's full list.
        Call<List<CameraInfo>> call = sub_id == -1 ? api.getCamerasList(id) : api.getCamerasListSub(id, sub_id);
        call.enqueue(new Callback<List<CameraInfo>>() {
            @Override
            public void onResponse(Call<List<CameraInfo>> call, Response<List<CameraInfo>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (CameraInfo camera : response.body()) {
                        // Cameras without coordinates are left out of both the map and the cameras
                        // map, so they can be neither shown nor opened on this screen.
                        if (camera.getLatitude() != null && camera.getLongitude() != null) {
                            cameras.put(camera.getDevcode(), camera);
                            // The marker holds a PublicCamera built from this camera's own fields;
                            // the sheet shows these copies, while cameras keeps the originals.
                            PublicCamera marked = new PublicCamera(camera.getDevcode(), camera.getName(), camera.getUrl(),
                                    camera.getLatitude(), camera.getLongitude(), null);
                            // The coordinates arrive as strings and are parsed here for the
                            // marker's position.
                            clusterManager.addItem(new CameraMarker(getContext(), marked, camera.getName(),
                                    Double.parseDouble(camera.getLatitude()), Double.parseDouble(camera.getLongitude())));
                        }
                    }
                    // Added items are drawn only once cluster() runs, and it runs once for the
                    // whole batch.
                    clusterManager.cluster();
                }
            }

            @Override
            public void onFailure(Call<List<CameraInfo>> call, Throwable t) {
            }
        });

        api.getUserBalance(id).enqueue(new Callback<UserBalance>() {
            @Override
            public void onResponse(Call<UserBalance> call, Response<UserBalance> response) {
                if (response.isSuccessful()) {
                    // openCamera reads this, so a camera opened before the reply arrives passes 0.
                    balance = response.body().getBalanceInDouble();
                }
            }

            @Override
            public void onFailure(Call<UserBalance> call, Throwable t) {
            }
        });
    }

    private void openCamera(String devcode) {
        Intent intent = new Intent(getContext(), CameraView.class);
        // The lookup by devcode means only cameras stored by loadCameras carry their full data;
        // the extra keys are the same ones the camera list uses.
        intent.putExtra("camera_object", cameras.get(devcode));
        intent.putExtra("user_id", id);
        intent.putExtra("sub_id", sub_id);
        intent.putExtra("balance", balance);
        startActivity(intent);
    }
}
