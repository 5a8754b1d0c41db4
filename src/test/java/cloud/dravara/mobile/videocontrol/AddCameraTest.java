/*
 * Robolectric tests of the three ways to add a camera from the cameras list: by address, by ONVIF,
 * and as a home camera joining Wi-Fi. Each test opens CamerasListActivity through
 * CamerasListTest.open, reaches the add sheet from a tab and fills the dialog that a sheet button
 * opens. The Cloud rule supplies the server whose replies and recorded Wi-Fi settings are checked,
 * and Cloud.await waits until an asynchronous reply has landed before anything is asserted.
 */
package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.ui.HomeCameraAddActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    @Rule
    public final Cloud cloud = new Cloud();
    private CamerasListActivity activity;
    /**
     * Set by the first press in a test and reused, so later presses click the same sheet rather
     * than opening another.
     */
    private Dialog sheet;

    @Before
    public void setUp() throws Exception {
        activity = CamerasListTest.open(2, -1, 6);
    }

    /** Presses one of the sheet's buttons (the sheet stays open behind its dialog); returns the dialog shown. */
    private MaterialDialog press(int button) {
        if (sheet == null) {
            // Child 2 is the third tab; clicking it shows the add sheet, taken as the latest
            // dialog.
            CamerasListTest.tabs(activity).getChildAt(2).performClick();
            sheet = ShadowDialog.getLatestDialog();
        }
        sheet.findViewById(button).performClick();
        // The home button starts HomeCameraAddActivity instead of a dialog, so nothing is returned
        // for it.
        return button == R.id.btn_add_camera_home ? null : (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(MaterialDialog dialog, int id, String text) {
        ((EditText) dialog.getCustomView().findViewById(id)).setText(text);
    }

    @Test
    public void addByAddressShowsTheUrlAndAddsTheCamera() {
        MaterialDialog dialog = press(R.id.btn_add_camera);
        // Confirms the first dialog exactly as it opened, with no field typed.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        dialog = press(R.id.btn_add_camera);
        type(dialog, R.id.add_device_ip, "192.0.2.30");
        type(dialog, R.id.add_device_port, "554");
        type(dialog, R.id.add_device_storage, "live");
        type(dialog, R.id.add_device_login, "admin");
        type(dialog, R.id.add_device_pass, "pw");
        assertEquals("rtsp://admin:pw@192.0.2.30:554/live",
                ((TextView) dialog.getCustomView().findViewById(R.id.add_device_full_path)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Adding runs asynchronously, so the toast is awaited before its text is read.
        Cloud.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Camera 192.0.2.30 added as dev1", ShadowToast.getTextOfLatestToast().toString());

        // Reopens the list from the server, scrolls to position 6 and waits until the last visible
        // row shows the new address.
        CamerasListActivity again = CamerasListTest.open(2, -1, 7);
        RecyclerView list = CamerasListTest.list(again);
        list.scrollToPosition(6);
        Cloud.await(() -> "192.0.2.30".equals(((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.camera_one_item_title)).getText().toString()));
        // The first OK, with no field edited, sent nothing: only one reply was shown.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void onvifAddsARtspReplyAndShowsTheErrorForAnyOther() {
        MaterialDialog dialog = press(R.id.btn_add_camera_onvif);
        type(dialog, R.id.add_device_onif_ip, "192.0.2.40");
        type(dialog, R.id.add_device_onif_port, "80");
        type(dialog, R.id.add_device_onif_login, "admin");
        type(dialog, R.id.add_device_onif_pass, "pw");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Cloud.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Camera 192.0.2.40 added as dev1", ShadowToast.getTextOfLatestToast().toString());

        // Clears the first toast so the next await waits for the second reply's toast.
        ShadowToast.reset();
        dialog = press(R.id.btn_add_camera_onvif);
        type(dialog, R.id.add_device_onif_ip, "192.0.2.41");
        type(dialog, R.id.add_device_onif_port, "80");
        // No login this time; the reply then ends in the generic error text instead of an
        // added-camera message.
        type(dialog, R.id.add_device_onif_pass, "pw");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Cloud.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.error_text), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets only SSID, capabilities and level on a bare ScanResult.
     */
    private static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.level = level;
        return result;
    }

    @Test
    public void homeCameraJoinsTheChosenNetwork() {
        press(R.id.btn_add_camera_home);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HomeCameraAddActivity home = Robolectric.buildActivity(HomeCameraAddActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) home.findViewById(R.id.home_camera_networks);
        // Before any scan broadcast the adapter has no list, so its single row is the
        // empty-message row.
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.wifi_one_item_container_empty) != null);

        // The scan answers.
        WifiManager wifi = (WifiManager) home.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -50), network("Cafe", "[ESS]", -90)));
        // The shadow's results plus a hand-sent broadcast drive scanReceiver, which rebuilds the
        // list with both networks in scan order.
        home.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        Cloud.await(() -> list.getChildCount() == 2);
        assertEquals("Cafe", ((TextView) list.getChildAt(1).findViewById(R.id.wifi_one_item_ssid)).getText().toString());

        // Row 0 is HomeNet, the first result, so the dialog and the request use that SSID.
        list.getChildAt(0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("home-secret");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // finish is called only after a 2xx reply, so isFinishing shows the request succeeded.
        Cloud.await(() -> home.isFinishing());
        Map<String, String> sent = cloud.server.wifiSettings();
        assertEquals("HomeNet", sent.get("WifiSSID"));
        assertEquals("home-secret", sent.get("WifiKey"));
        // WifiMode 0 is the station mode the activity always sends.
        assertEquals("0", sent.get("WifiMode"));
        // The toast repeats the reply body the test server sent.
        assertEquals("The camera will restart and join HomeNet", ShadowToast.getTextOfLatestToast());
    }
}
