/*
 * Shows public cameras on a Google map, grouped into clusters, with a horizontal list in a bottom
 * sheet. The camera list is fetched once through Retrofit and posted to UIHandler, which fills the
 * list adapter and, once onMapReady has built the cluster manager, the markers. Every later
 * camera-idle event rebuilds the markers from the same publics list unless an info window is open.
 * Tapping a cluster copies its cameras into selectedPublics and expands the sheet; tapping a
 * single marker records chooseMarker, whose info window shows a thumbnail and opens CameraView
 * when tapped, as a list card does.
 */
package cloud.dravara.mobile.videocontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.api.pojo.PublicCamera;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PublicMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Message codes for UIHandler: the fetched list, a cluster selection for the sheet, and a
     * marker rebuild after the map stops moving.
     */
    private static final int GET_PUBLIC_CAMERAS = 1;
    private static final int REFRESH_UI = 2;
    private static final int MAP_MOVING_RENDER = 3;

    private MapView mMap;
    /**
     * Null until onMapReady creates it.
     */
    private ClusterManager clusterManager;
    private ClusterListAdapter adapter;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Full list from the server; null until the first successful response, and reused by every
     * marker rebuild.
     */
    private List<PublicCamera> publics;
    /**
     * Cameras of the last tapped cluster; the card click handler indexes into this list.
     */
    private List<PublicCamera> selectedPublics = new ArrayList<>();

    /**
     * Item of the last tapped single marker; both the info window adapter and the window click
     * handler read it.
     */
    private AbstractMarker chooseMarker;

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the fragment;
     * list and map updates, including the Retrofit response, go through it. Returning false lets
     * the Handler's own handleMessage run after this callback.
     */
    private Handler UIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case GET_PUBLIC_CAMERAS:
                    publics = (List<PublicCamera>)message.obj;
                    adapter.setCameras(publics);
                    adapter.notifyDataSetChanged();
                    // Before the map is ready the markers wait for its first idle render.
                    if (clusterManager == null) break;
                    // Clearing first keeps a second response from adding each camera twice.
                    clusterManager.clearItems();
                    if (publics != null) {
                        for (PublicCamera camera : publics) {
                            addMarker(camera);
                        }
                    }
                    // cluster() recomputes the groups so the new items are drawn.
                    clusterManager.cluster();
                    break;
                case REFRESH_UI:
                    // An empty selection leaves the adapter and sheet unchanged.
                    if(selectedPublics.size() > 0) {
                        adapter.setCameras(selectedPublics);
                        adapter.notifyDataSetChanged();
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                    break;
                case MAP_MOVING_RENDER:
                    // Only sent from the camera-idle listener set in onMapReady, so clusterManager
                    // exists here; every item is cleared and re-added from publics after each pan
                    // or zoom.
                    clusterManager.clearItems();
                    if (publics != null) {
                        for (PublicCamera camera : publics) {
                            addMarker(camera);
                        }
                    }
                    clusterManager.cluster();
                    break;
            }
            return false;
        }
    });

    /**
     * Position is looked up in selectedPublics, and the camera's devcode and name go to CameraView
     * in a CameraInfo with user id 1, the same extras the info window click sends.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(int position) {
            PublicCamera selected = selectedPublics.get(position);
            CameraInfo camera = new CameraInfo(selected.getDevcode(), selected.getName());
            Intent intent = new Intent(getContext(), CameraView.class);
            intent.putExtra("camera_object", camera);
            intent.putExtra("user_id", 1);
            startActivity(intent);
        }

        @Override
        public void onLongClick(int position) {
        }
    };

    /**
     * isFirstTimeShow makes an info window render twice, once to start the thumbnail load and once
     * after it arrives; isInfoWindowOpened pauses camera-idle rebuilds while a window is shown.
     */
    private boolean isFirstTimeShow = true;
    private boolean isInfoWindowOpened = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_map, container, false);
        // Without Play Services the map, list and request are never set up, so mMap stays null,
        // which the lifecycle methods below check.
        if (isGooglePlayServicesAvailable(getActivity())) {
            mMap = (MapView) view.findViewById(R.id.map_map);
            // The MapView is driven by hand: onCreate and onResume here, then forwarded from
            // onResume, onPause and onDestroyView; getMapAsync calls onMapReady later.
            mMap.onCreate(null);
            mMap.onResume();
            mMap.getMapAsync(this);
            toolbarInit(view);
            loadPublicCameras();
            bottomSheetInitiated(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMap != null) mMap.onResume();
    }

    @Override
    public void onPause() {
        if (mMap != null) mMap.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMap != null) mMap.onDestroy();
        super.onDestroyView();
    }

    /**
     * Returns true only for SUCCESS; any other status returns false, after showing the library's
     * error dialog when the user can resolve it.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    private void toolbarInit(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.map_toolbar);
        toolbar.setTitle(getString(R.string.demo_public_cameras_title));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    }

    private void loadPublicCameras() {
        BasicAPI api = new IPEYEBasicService().createService(BasicAPI.class, true, true);
        Call<List<PublicCamera>> getPublicCameras = api.getPublicCameras();
        getPublicCameras.enqueue(new Callback<List<PublicCamera>>() {
            @Override
            public void onResponse(Call<List<PublicCamera>> call, Response<List<PublicCamera>> response) {
                // Only a successful response is forwarded; its body, possibly null, travels as the
                // message object to the handler thread.
                if(response.isSuccessful()) {
                    List<PublicCamera> publicCameras = response.body();
                    Message message = UIHandler.obtainMessage(GET_PUBLIC_CAMERAS, publicCameras);
                    UIHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<List<PublicCamera>> call, Throwable t) {
            }
        });
    }

    private void bottomSheetInitiated(View view) {
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.bottom_sheet_recycler);
        // Cards scroll horizontally, and LinearSnapHelper settles the nearest card into place
        // after a fling.
        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        SnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(rv);

        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        // publics is usually still null here; the adapter receives the real list from UIHandler.
        adapter = new ClusterListAdapter(getContext(), publics, onClickListener);

        rv.setAdapter(adapter);

        // The RecyclerView itself is the bottom sheet; it starts hidden and only REFRESH_UI
        // expands it.
        bottomSheetBehavior = BottomSheetBehavior.from(rv);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setHideable(true);
    }

    private void addMarker(PublicCamera camera) {
        // Coordinates arrive as strings; a missing or non-numeric value makes parseDouble throw
        // inside the handler loop.
        Double lat = Double.parseDouble(camera.getLat());
        Double lng = Double.parseDouble(camera.getLon());
        clusterManager.addItem(new CameraMarker(getContext(),
                camera,
                camera.getName(),
                lat,
                lng));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        clusterManager = new ClusterManager<>(getContext(), googleMap);

        // Returning null for anything but a chosen CameraMarker lets the map draw its default
        // window.
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                if (chooseMarker != null) {
                    View view = getLayoutInflater().inflate(R.layout.view_marker_window_info, null);
                    if (chooseMarker instanceof CameraMarker) {
                        RoundedImageView thumb = (RoundedImageView)view.findViewById(R.id.marker_info_thumb);
                        TextView name = (TextView)view.findViewById(R.id.marker_info_title);

                        // The first render reopens the window once the thumbnail is loaded
                        if(isFirstTimeShow) {
                            Picasso.with(getContext())
                                    .load(((CameraMarker) chooseMarker).getCamera().getThumbURL())
                                    .placeholder(R.drawable.videocontrol_placeholder)
                                    .into(thumb, new InfoWindowImageLoader(marker));
                        } else {
                            // Second pass after the thumbnail arrived: the flag is reset for the
                            // next marker and no callback is attached, so the window is not
                            // reopened again.
                            isFirstTimeShow = true;
                            Picasso.with(getContext())
                                    .load(((CameraMarker) chooseMarker).getCamera().getThumbURL())
                                    .placeholder(R.drawable.videocontrol_placeholder)
                                    .into(thumb);
                        }
                        name.setText(((CameraMarker) chooseMarker).getCamera().getName());
                        return view;
                    }
                }
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        clusterManager.setRenderer(new OwnIconRendered(getContext(), googleMap, clusterManager));
        clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<AbstractMarker>() {
            @Override
            public boolean onClusterItemClick(AbstractMarker abstractMarker) {
                // Returning false keeps the library's default marker handling, which opens the
                // info window built above; the flag pauses rebuilds until the window closes.
                chooseMarker = abstractMarker;
                isInfoWindowOpened = true;
                return false;
            }
        });
        clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<AbstractMarker>() {
            @Override
            public boolean onClusterClick(Cluster<AbstractMarker> cluster) {
                // Only CameraMarker items are collected; other AbstractMarker kinds in the cluster
                // are skipped.
                selectedPublics.clear();
                for (AbstractMarker mark : cluster.getItems()) {
                    if (mark instanceof CameraMarker) {
                        selectedPublics.add(((CameraMarker) mark).getCamera());
                    }
                }
                // Returning false lets the map's default marker click handling run as well.
                UIHandler.sendEmptyMessage(REFRESH_UI);
                return false;
            }
        });

        // Both hooks route through the cluster manager, so its click listeners and the marker
        // collection's info window adapter receive the map events.
        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (chooseMarker != null) {
                    if (chooseMarker instanceof CameraMarker) {
                        CameraInfo camera = new CameraInfo(((CameraMarker) chooseMarker).getCamera().getDevcode(), ((CameraMarker) chooseMarker).getCamera().getName());
                        Intent intent = new Intent(getContext(), CameraView.class);
                        intent.putExtra("camera_object", camera);
                        intent.putExtra("user_id", 1);
                        startActivity(intent);
                    }
                }
            }
        });

        googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                // Closing the window re-enables rebuilds on the next camera idle.
                isInfoWindowOpened = false;
            }
        });

        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // A rebuild clears and re-adds every marker, so it is skipped while a window is
                // open.
                if(!isInfoWindowOpened) {
                    UIHandler.sendEmptyMessage(MAP_MOVING_RENDER);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every menu item without acting on it.
        return true;
    }

    /**
     * Used only for the first render; on success it reopens the window, while a failed load leaves
     * the placeholder and isFirstTimeShow still true.
     */
    private class InfoWindowImageLoader implements com.squareup.picasso.Callback {
        private Marker marker;

        InfoWindowImageLoader(Marker marker) {
            this.marker = marker;
        }

        @Override
        public void onSuccess() {
            // The flag must drop before showInfoWindow, which calls getInfoWindow again; otherwise
            // that call would start another load with this callback and reopen the window without
            // end.
            isFirstTimeShow = false;
            marker.showInfoWindow();
        }

        @Override
        public void onError() {

        }
    }
}
