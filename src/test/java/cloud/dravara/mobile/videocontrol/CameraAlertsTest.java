/*
 * Checks how the camera screen shows today's alarms from the Cloud rule's server: alarms put a red
 * badge into the toolbar's alerts icon, taps on the time ruler and on rows of the alerts dialog
 * switch the player to archive clips, and a switch in that dialog stores or removes the camera in
 * AlertDB. Tests open CameraView the way the camera list does, fetching the camera from the list
 * service and passing it with user, sub and balance extras. They then poll with Cloud.await until
 * the asynchronous answers land. tearDown removes cam_hd from AlertDB after each test.
 */
package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.*;
import android.os.*;
import android.support.v7.widget.*;
import android.view.*;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.utils.db.AlertDB;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


/** Issue 8: today's alerts on the camera screen (badge, ruler, list, clips) and the push switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraAlertsTest {

    /**
     * Epoch seconds taken when the test object is built; alarms are seeded relative to it, and
     * URLs are matched against the same values.
     */
    private final long now = System.currentTimeMillis() / 1000;
    @Rule
    public final Cloud cloud = new Cloud();

    @After
    public void tearDown() {
        // Removes the entry the push switch test stores for cam_hd, committing and closing in one
        // chain.
        new AlertDB(RuntimeEnvironment.getApplication()).beginTransaction().removeCamera("cam_hd").commit().close();
    }

    /** Opens the camera as the camera list does; waits for its menu and live picture. */
    private CameraView open(String devcode, int user) throws Exception {
        CameraInfo camera = null;
        // Scans the whole list and keeps the last match; camera stays null if the devcode is
        // absent.
        for (CameraInfo c : new IPEYEBasicService().createService(BasicAPI.class, true, true)
                .getCamerasList(user).execute().body()) {
            if (c.getDevcode().equals(devcode)) camera = c;
        }
        CameraView a = Robolectric.buildActivity(CameraView.class, new Intent(RuntimeEnvironment.getApplication(),
                CameraView.class).putExtra("camera_object", camera).putExtra("user_id", user)
                .putExtra("sub_id", -1).putExtra("balance", 25.0)).setup().get();
        // Both the alerts item and the live text arrive asynchronously, so the screen is only
        // handed back once both are present.
        Cloud.await(() -> menu(a).findItem(R.id.action_alerts) != null && screen(a).contains("live"));
        return a;
    }

    private static Menu menu(CameraView a) {
        return ((Toolbar) a.findViewById(R.id.camera_view_toolbar)).getMenu();
    }

    private static boolean badged(CameraView a) {
        Bitmap icon = ((BitmapDrawable) menu(a).findItem(R.id.action_alerts).getIcon()).getBitmap();
        int r = icon.getWidth() / 4;
        // Samples one pixel in the icon's top-right area, with r a quarter of the width; e.g. a 96
        // px icon gives r = 24 and the pixel (60, 24).
        return icon.getPixel(icon.getWidth() - r - r / 2, r) == 0xFFE53935; // bsp_red badge
    }

    /** What the player stand-in shows. */
    private static String screen(CameraView a) {
        ViewGroup box = a.findViewById(R.id.app_video_box);
        // Reads the text of the first child of the video box's first child; empty while the box
        // has no child yet.
        return box.getChildCount() == 0 ? "" : ((TextView) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** Clicks the alerts icon and waits for the list's rows. */
    private static ViewGroup dialog(CameraView a, int rows) {
        menu(a).performIdentifierAction(R.id.action_alerts, 0);
        // The alerts dialog is the latest dialog shown, and its custom view holds the list.
        ViewGroup view = (ViewGroup) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Waits for exactly rows children, so callers pass the count they expect.
        Cloud.await(() -> ((ViewGroup) view.findViewById(R.id.camera_view_alarm_rv)).getChildCount() == rows);
        return view;
    }

    private static View row(ViewGroup dialog, int i) {
        return ((ViewGroup) dialog.findViewById(R.id.camera_view_alarm_rv)).getChildAt(i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        return ((ColorDrawable) row.findViewById(R.id.alert_one_item_container).getBackground()).getColor();
    }

    @Test
    public void todaysAlarmsShowOnTheBadgeRulerAndListAndPlayTheirClips() throws Exception {
        // Seeds an alarm from 600 s to 540 s ago; the server already holds three for cam_hd (the
        // push test sees three), so the list shows four.
        cloud.server.addAlarm("cam_hd", now - 600, now - 540, 45);
        CameraView a = open("cam_hd", 2);
        // Here the first answer lands before the menu is built: the badge shows without a tap.
        Cloud.await(() -> badged(a));
        // Live clears the ruler and asks again: the same four alerts come back on a new badge.
        Drawable before = menu(a).findItem(R.id.action_alerts).getIcon();
        a.findViewById(R.id.camera_view_live_btn).performClick();
        // Comparing Drawable identity proves a new icon was set, rather than the old badge still
        // showing.
        Cloud.await(() -> menu(a).findItem(R.id.action_alerts).getIcon() != before && badged(a));

        // The ruler spans an hour with the line at its middle: tap 570 s before it.
        View ruler = a.findViewById(R.id.camera_view_timeseek);
        // Puts x 570 s left of the centre on an hour-wide ruler, e.g. a 1080 px ruler gives 540 -
        // 171 = 369. That lies inside the seeded alarm, so the archive URL starts at its start
        // with length 60.
        float x = ruler.getWidth() / 2f - 570f * ruler.getWidth() / 3600;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and point make a tap, at a third of the ruler's height.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ruler.getHeight() / 3f, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, ruler.getHeight() / 3f, 0));
        Cloud.await(() -> screen(a).contains("/dvr/cam_hd/" + (now - 600) + "/60/"));

        ViewGroup list = dialog(a, 4);
        // The header shows the last-day label followed by the number of alerts.
        assertEquals(a.getString(R.string.alarm_last_day) + " 4", text(list, R.id.camera_view_alarm_hour));
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
        // Row 3 is the seeded alarm: start and end times, then its day, formatted in the default
        // locale and time zone.
        assertEquals(time.format(new Date((now - 600) * 1000)) + " - " + time.format(new Date((now - 540) * 1000))
                + " / " + new SimpleDateFormat("d MMM y").format(new Date((now - 600) * 1000)),
                text(row(list, 3), R.id.alert_one_item_date));
        // 60 s between start and end shows as 01:00.
        assertEquals("01:00", text(row(list, 3), R.id.alert_one_item_duration));
        assertEquals(0xFF212121, background(row(list, 3)));

        row(list, 0).performClick(); // the oldest seeded alarm, 120 s long
        Cloud.await(() -> screen(a).contains("/120/index.m3u8"));
        // Reopening the dialog rebuilds the rows; after the clip from row 0 plays, row 3 shows a
        // different background from the one asserted before.
        assertEquals(0xFF424242, background(row(dialog(a, 4), 3)));
    }

    @Test
    public void anSdCameraMovesOnToTheNextAlertWhenAClipEnds() throws Exception {
        // Two alarms on cam_sd, 20 s and 10 s long; the list then holds exactly these two.
        cloud.server.addAlarm("cam_sd", now - 900, now - 880, 30);
        cloud.server.addAlarm("cam_sd", now - 700, now - 690, 60);
        CameraView a = open("cam_sd", 2);
        row(dialog(a, 2), 0).performClick();
        Cloud.await(() -> screen(a).contains("/dvr/cam_sd/" + (now - 900) + "/20/"));
        // Advancing the clock one second per poll lets the first clip run out, after which the
        // player must be on the second alarm's URL.
        Cloud.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return screen(a).contains("/dvr/cam_sd/" + (now - 700) + "/10/");
        });
        assertEquals(0xFF212121, background(row(dialog(a, 2), 1)));
    }

    @Test
    public void pushSwitchStoresTheCameraAndIsHiddenForTheDemo() throws Exception {
        CameraView a = open("cam_hd", 2);
        AlertDB db = new AlertDB(a);
        // With no alarm seeded, cam_hd's list has three rows and the switch starts visible and
        // off.
        SwitchCompat push = dialog(a, 3).findViewById(R.id.camera_view_push);
        assertEquals(View.VISIBLE, push.getVisibility());
        assertFalse(push.isChecked());
        push.performClick();
        // Turning the switch on stores the camera under its display name.
        assertEquals("Office HD", db.findAll().first().getCameraName());

        // A fresh dialog reads the stored state, so the switch comes back checked, and turning it
        // off removes the camera.
        push = dialog(a, 3).findViewById(R.id.camera_view_push);
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(db.checkCamera("cam_hd"));

        // User 1's pub1 camera lists two rows and has no switch shown.
        assertEquals(View.GONE, dialog(open("pub1", 1), 2).findViewById(R.id.camera_view_push).getVisibility());
    }
}
