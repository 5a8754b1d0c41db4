package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.api.pojo.PublicCamera;
import cloud.dravara.mobile.videocontrol.map.MarkerInfoWindowAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    @Rule
    public final Cloud cloud = new Cloud();

    /** Waits with the clock running, so the cluster renderer's marker animations end. */
    private static void settle(BooleanSupplier condition) {
        Cloud.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        Cloud.await(() -> map[0] != null);
        return map[0];
    }

    /** The cameras screen as sign-in starts it (user null: as the demo starts it), on its map tab. */
    private static CamerasListActivity mapTab(Integer user, int sub) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamerasListActivity.class);
        if (user != null) intent.putExtra("user_id", user).putExtra("sub_user", sub);
        CamerasListActivity activity = Robolectric.buildActivity(CamerasListActivity.class, intent).setup().get();
        ((ViewGroup) activity.findViewById(R.id.cameras_nav)).getChildAt(1).performClick();
        Cloud.await(() -> activity.findViewById(R.id.map_map) != null);
        return activity;
    }

    private static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            if (m.getPosition().equals(new LatLng(lat, lng))) return m;
        }
        return null;
    }

    private static Intent opened(CamerasListActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraView.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String windowTitle(GoogleMap map) {
        return ((TextView) map.getInfoWindow().findViewById(R.id.marker_info_title)).getText().toString();
    }

    @Test
    public void publicMapClustersCamerasAndOpensThemFromTheSheetAndTheInfoWindow() {
        CamerasListActivity activity = mapTab(null, -1);
        GoogleMap map = mapOf((MapView) activity.findViewById(R.id.map_map));
        // At the world view all seven public cameras make one cluster.
        settle(() -> map.getMarkers().size() == 1);
        map.performMarkerClick(map.getMarkers().get(0));
        RecyclerView sheet = (RecyclerView) activity.findViewById(R.id.bottom_sheet_recycler);
        settle(() -> sheet.getAdapter().getItemCount() == 7 && sheet.getChildCount() > 0);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
        String row = ((TextView) sheet.getChildAt(0).findViewById(R.id.camera_one_item_title)).getText().toString();
        sheet.getChildAt(0).performClick();
        assertEquals(row, ((CameraInfo) opened(activity).getParcelableExtra("camera_object")).getName());

        // Zoomed in on the lakeside, its camera stands alone.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.1351, 11.582), 14));
        settle(() -> markerAt(map, 48.1351, 11.582) != null);
        map.performMarkerClick(markerAt(map, 48.1351, 11.582));
        assertEquals("Lakeside Pier", windowTitle(map));
        map.performInfoWindowClick();
        assertEquals("pub7", ((CameraInfo) opened(activity).getParcelableExtra("camera_object")).getDevcode());
    }

    @Test
    public void privateMapShowsTheUsersPlacedCamerasAndOpensThemWithTheUserAndBalance() {
        for (int sub : new int[] {-1, 3}) {
            // Unpaid the first time, topped up for the sub-user's turn.
            if (sub == 3) cloud.server.setBalance(2, "25.00");
            CamerasListActivity activity = mapTab(2, sub);
            GoogleMap map = mapOf((MapView) activity.findViewById(R.id.map_map));
            // Only Office HD has coordinates.
            settle(() -> map.getMarkers().size() == 1);
            map.performMarkerClick(map.getMarkers().get(0));
            assertEquals("Office HD", windowTitle(map));
            // The balance has its own request; a tap before its reply sends 0.
            Intent[] intent = new Intent[1];
            Cloud.await(() -> {
                map.performInfoWindowClick();
                intent[0] = opened(activity);
                return sub == -1 || intent[0].getDoubleExtra("balance", 0) == 25.0;
            });
            CameraInfo camera = intent[0].getParcelableExtra("camera_object");
            assertEquals("rtsp://admin:admin@192.0.2.11/hd", camera.getUrl());
            assertEquals(2, intent[0].getIntExtra("user_id", 0));
            assertEquals(sub, intent[0].getIntExtra("sub_id", 0));
            CameraView view = Robolectric.buildActivity(CameraView.class, intent[0]).setup().get();
            assertEquals(sub == 3, ((Toolbar) view.findViewById(R.id.camera_view_toolbar)).getMenu()
                    .findItem(R.id.action_calendar).isVisible());
        }
    }

    @Test
    public void placingACameraAsPublicPutsItOnThePublicMap() throws Exception {
        CameraInfo garage = null;
        BasicAPI api = new IPEYEBasicService().createService(BasicAPI.class, true, true);
        for (CameraInfo c : api.getCamerasList(2).execute().body()) {
            if (c.getDevcode().equals("cam_sd")) garage = c;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraView.class)
                .putExtra("camera_object", garage).putExtra("user_id", 2)
                .putExtra("sub_id", -1).putExtra("balance", 25.0);
        CameraView camera = Robolectric.buildActivity(CameraView.class, intent).setup().get();
        ((Toolbar) camera.findViewById(R.id.camera_view_toolbar)).getMenu().performIdentifierAction(R.id.action_addToMap, 0);
        AddOnMapActivity place = Robolectric.buildActivity(AddOnMapActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) place.getSupportFragmentManager().findFragmentById(R.id.map_map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        Cloud.await(() -> map[0] != null);

        View done = place.findViewById(R.id.map_done_button);
        // the address of a place the map has since left does not bring Done back
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.85, 2.35), 16));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(52.5, 13.4), 16));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.GONE, done.getVisibility());
        Cloud.await(() -> done.getVisibility() == View.VISIBLE);
        assertEquals("52.50000 N, 13.40000 E", ((TextView) place.findViewById(R.id.map_address)).getText().toString());
        place.findViewById(R.id.map_public_switch).performClick();
        done.performClick();
        Cloud.await(place::isFinishing);
        assertEquals("Camera Garage SD placed on the public map", ShadowToast.getTextOfLatestToast());

        boolean listed = false;
        for (PublicCamera c : api.getPublicCameras().execute().body()) {
            listed |= c.getDevcode().equals("cam_sd") && c.getLat().equals("52.5");
        }
        assertTrue(listed);
    }

    @Test
    public void markerInfoWindowAdapterServesAMapItIsHandedTo() {
        Context context = RuntimeEnvironment.getApplication();
        GoogleMap map = mapOf(new MapView(context));
        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(52.52, 13.405)).title("Central Square"));
        map.setInfoWindowAdapter(new MarkerInfoWindowAdapter(LayoutInflater.from(context)));
        map.performMarkerClick(marker);
        assertNotNull(map.getInfoWindow().findViewById(R.id.marker_info_thumb));
    }
}
