/*
 * Tests the camera screen's playback: live streams and when they pause, the stream-type setting,
 * the calendar menu item, archive playback picked through date and time dialogs, and the time
 * ruler's drag, tap and long-press gestures with speed changes. video() reads the player's text
 * from the video box: a URL line, then mode, speed, quality and state, and after seeking a
 * position line. Tests assert on that text or poll it through Cloud.await. span() pulls the
 * archive start and length out of the URL so the ruler's arithmetic can be checked. The
 * ActivityController is kept so lifecycle steps can be replayed on the screen opened last.
 */
package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.custom.TimeRuler;
import cloud.dravara.mobile.videocontrol.utils.pref.PreferencesController;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    @Rule
    public final Cloud cloud = new Cloud();

    /**
     * Each open() call overwrites it, so lifecycle calls act on the most recently opened screen.
     */
    private ActivityController<CameraView> screen;

    /** As the camera list opens it: user 2's camera from the cloud's list. */
    private CameraView open(String devcode, int userId, double balance) throws Exception {
        CameraInfo camera = null;
        // Always reads user 2's list, even when userId differs, so the same CameraInfo is passed
        // with whatever user and balance the test asks for.
        for (CameraInfo c : new IPEYEBasicService().createService(BasicAPI.class, true, true).getCamerasList(2).execute().body()) {
            if (c.getDevcode().equals(devcode)) camera = c;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraView.class).putExtra("camera_object", camera)
                .putExtra("user_id", userId).putExtra("sub_id", -1).putExtra("balance", balance);
        screen = Robolectric.buildActivity(CameraView.class, intent).setup();
        CameraView a = screen.get();
        // Returns only once the player reports playing.
        Cloud.await(() -> video(a).contains("playing"));
        return a;
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, String text) {
        // A null text matches any view of the type; otherwise the view is cast to TextView, so
        // text is only given for types such as Button.
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What the player shows in the video box: the URL, then live/archive, speed, quality, state. */
    private static String video(CameraView a) {
        // Walks down first children until one whose first child is a TextView; empty if the chain
        // reaches a view that is not a group first.
        for (View v = a.findViewById(R.id.app_video_box); v instanceof ViewGroup; v = ((ViewGroup) v).getChildAt(0)) {
            if (((ViewGroup) v).getChildAt(0) instanceof TextView) return ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
        }
        return "";
    }

    /** The archive start (s) and length of the playing archive URL. */
    private static long[] span(CameraView a) {
        // Captures the two numbers after /dvr/ and the camera name, e.g. .../dvr/cam_hd/5000/600/
        // gives {5000, 600}.
        Matcher m = Pattern.compile("/dvr/\\w+/(\\d+)/(\\d+)/").matcher(video(a));
        // Fails with the current text as its message when no archive URL is playing.
        assertTrue(video(a), m.find());
        return new long[] {Long.parseLong(m.group(1)), Long.parseLong(m.group(2))};
    }

    private static Menu menu(CameraView a) {
        // Idling first lets posted menu changes land before items are read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) a.findViewById(R.id.camera_view_toolbar)).getMenu();
    }

    private static void touch(View v, int action, float x, float y, long down) {
        // down ties every event of one gesture to the same down time, while the event time follows
        // the clock.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void drag(TimeRuler r, float by) {
        long down = SystemClock.uptimeMillis();
        float x = r.getWidth() / 2f;
        // Drags at 80% of the height in four equal moves, e.g. by = 200 passes x + 50, 100, 150
        // and ends at x + 200.
        float y = r.getHeight() * 0.8f;
        touch(r, MotionEvent.ACTION_DOWN, x, y, down);
        for (int i = 1; i <= 4; i++) touch(r, MotionEvent.ACTION_MOVE, x + by * i / 4, y, down);
        touch(r, MotionEvent.ACTION_UP, x + by, y, down);
    }

    private static void tap(TimeRuler r, float x, float y) {
        long down = SystemClock.uptimeMillis();
        touch(r, MotionEvent.ACTION_DOWN, x, y, down);
        touch(r, MotionEvent.ACTION_UP, x, y, down);
    }

    private static void longPress(TimeRuler r) {
        long down = SystemClock.uptimeMillis();
        touch(r, MotionEvent.ACTION_DOWN, r.getWidth() / 2f, r.getHeight() * 0.8f, down);
        // Holds 100 ms past the system long-press timeout so the long press fires before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(r, MotionEvent.ACTION_UP, r.getWidth() / 2f, r.getHeight() * 0.8f, down);
    }

    private static MaterialDialog choose(int index) {
        // Selects by index on the latest dialog and confirms with its positive button; the dialog
        // is returned so callers can count its items.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.setSelectedIndex(index);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        return d;
    }

    private static View picker(CameraView a, String tag) {
        // Idling first lets the fragment transaction run, so the picker found by tag exists.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void livePlaysTheRtmpStreamAtTheCameraQualityAndPauses() throws Exception {
        CameraView a = open("cam_hd", 2, 25.0);
        // The whole text must match: the live RTMP URL, then live, x1, high quality and playing.
        assertTrue(video(a), video(a).matches("rtmp://[0-9.]+:1935/live/cam_hd\nlive · x1 · high quality · playing"));
        // leaving the screen stops the stream and coming back plays it again, unless it was paused
        screen.pause().stop();
        assertTrue(video(a).endsWith("paused"));
        screen.restart().start().resume();
        assertTrue(video(a).endsWith("playing"));
        a.findViewById(R.id.camera_view_play_btn).performClick();
        assertTrue(video(a).endsWith("paused"));
        // After a pause by the play button, leaving and returning keeps it paused; only the button
        // plays it again.
        screen.pause().resume();
        assertTrue(video(a).endsWith("paused"));
        a.findViewById(R.id.camera_view_play_btn).performClick();
        assertTrue(video(a).endsWith("playing"));
    }

    @Test
    public void streamSettingsSaveHlsAndRestartLiveButPtzStaysRtmp() throws Exception {
        CameraView a = open("cam_sd", 2, 25.0);
        assertTrue(video(a), video(a).contains("/live/cam_sd\nlive · x1 · low quality"));
        menu(a).performIdentifierAction(R.id.action_streamType, 0);
        ((RadioButton) ((MaterialDialog) ShadowDialog.getLatestDialog()).getView().findViewById(R.id.hlss_check)).setChecked(true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Choosing HLS saves stream type 1, and live restarts on the HLS URL at the test server's
        // port.
        assertEquals(1, PreferencesController.getInstance(a).loadCameraSettings().getStream_type());
        Cloud.await(() -> video(a).startsWith("http://127.0.0.1:" + cloud.server.port() + "/v1/stream/live/cam_sd/index.m3u8\nlive"));

        // The PTZ camera still plays RTMP and hides the stream-type item, while the first screen
        // keeps it.
        CameraView ptz = open("cam_ptz", 2, 25.0);
        assertTrue(video(ptz), video(ptz).matches("(?s)rtmp://.*/live/cam_ptz\n.*"));
        assertFalse(menu(ptz).findItem(R.id.action_streamType).isVisible());
        assertTrue(menu(a).findItem(R.id.action_streamType).isVisible());
    }

    @Test
    public void calendarIsOfferedWithABalanceAndToTheDemo() throws Exception {
        // Shown for user 2 with a balance, hidden for user 2 with zero balance, and shown for user
        // 1 even at zero.
        assertTrue(menu(open("cam_hd", 2, 25.0)).findItem(R.id.action_calendar).isVisible());
        assertFalse(menu(open("cam_hd", 2, 0.0)).findItem(R.id.action_calendar).isVisible());
        assertTrue(menu(open("cam_hd", 1, 0.0)).findItem(R.id.action_calendar).isVisible());
    }

    @Test
    public void archiveByDatePlaysTheChosenSpan() throws Exception {
        CameraView a = open("cam_hd", 2, 25.0);
        menu(a).performIdentifierAction(R.id.action_calendar, 0);
        View sheet = picker(a, "CameraView_Date");
        DatePicker date = find(sheet, DatePicker.class, null);
        Calendar day = Calendar.getInstance();
        // The picker's max date lies within the last minute before now, so today is the latest
        // day; yesterday is picked.
        assertTrue(date.getMaxDate() >= day.getTimeInMillis() - 60000 && date.getMaxDate() <= day.getTimeInMillis());
        day.add(Calendar.DATE, -1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        find(sheet, Button.class, "OK").performClick();
        // The after time comes first and the before time second: 10:15 to 11:45, which the archive
        // plays as 90 minutes, 5400 s.
        int[][] times = {{10, 15}, {11, 45}};
        String[] tags = {"CameraView_Time_After", "CameraView_Time_Before"};
        for (int i = 0; i < 2; i++) {
            sheet = picker(a, tags[i]);
            find(sheet, TimePicker.class, null).setCurrentHour(times[i][0]);
            find(sheet, TimePicker.class, null).setCurrentMinute(times[i][1]);
            find(sheet, Button.class, "OK").performClick();
        }
        Cloud.await(() -> video(a).contains("/dvr/"));
        day.set(Calendar.HOUR_OF_DAY, 10);
        day.set(Calendar.MINUTE, 15);
        // Compared in whole minutes, since the start's seconds are not set by the picker.
        assertEquals(day.getTimeInMillis() / 60000, span(a)[0] / 60);
        assertEquals(5400, span(a)[1]);
        assertTrue(video(a).contains("\narchive · x1"));
        // the ruler stands at that start now: a tap on its line plays the 10-minute segment 10:10
        TimeRuler r = a.findViewById(R.id.camera_view_timeseek);
        tap(r, r.getWidth() / 2f, r.getHeight() * 0.8f);
        Cloud.await(() -> video(a).contains("/600/index.m3u8"));
        day.set(Calendar.MINUTE, 10);
        day.set(Calendar.SECOND, 0);
        // The segment start is exact to the second.
        assertEquals(day.getTimeInMillis() / 1000, span(a)[0]);
    }

    @Test
    public void aSpeedChangeKeepsThePlaceAndANewClipStartsFromItsBeginning() throws Exception {
        CameraView a = open("cam_sd", 2, 25.0);
        TimeRuler r = a.findViewById(R.id.camera_view_timeseek);
        longPress(r);
        choose(0); // 10 minutes across, 2-minute segments
        // Half the width on a ten-minute ruler is five minutes back; playback then runs an hour
        // from there, shown as a position line.
        drag(r, r.getWidth() / 2f);
        Cloud.await(() -> video(a).endsWith("0:00:00 / 1:00:00"));
        // After two minutes of clock the position is 120 s past the start, kept as at.
        long at = span(a)[0] + 120;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // A tap near the ruler's top-left opens the speed list; index 2 gives x2, and the position
        // line still reads two minutes in.
        tap(r, 10, r.getHeight() * 0.1f);
        choose(2);
        assertTrue(video(a), video(a).endsWith("x2 · low quality · playing\n0:02:00 / 1:00:00"));
        // the ruler's line is 2 minutes in as well: a tap on it plays the segment holding that time
        tap(r, r.getWidth() / 2f, r.getHeight() * 0.8f);
        Cloud.await(() -> video(a).endsWith("0:00:00 / 0:02:00"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at * 1000);
        // The segment start is at rounded down to a 120 s boundary within the hour, e.g. at
        // 10:13:30 the remainder is 810 % 120 = 90, so the segment starts at 10:12:00.
        assertEquals(at - (c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND)) % 120, span(a)[0]);
    }

    @Test
    public void rulerDragLongPressAndSegmentTap() throws Exception {
        CameraView a = open("cam_hd", 2, 25.0);
        TimeRuler r = a.findViewById(R.id.camera_view_timeseek);
        long now = System.currentTimeMillis() / 1000;
        // an hour across the width: a quarter of it back is 15 minutes ago, played for an hour
        drag(r, r.getWidth() / 4f);
        Cloud.await(() -> video(a).contains("/dvr/"));
        // The 30 s tolerance covers the time between reading now and the drag.
        assertEquals(now - 900, span(a)[0], 30);
        assertEquals(3600, span(a)[1]);
        a.findViewById(R.id.camera_view_live_btn).performClick();
        Cloud.await(() -> video(a).startsWith("rtmp://"));

        longPress(r);
        assertEquals(6, ((MaterialDialog) ShadowDialog.getLatestDialog()).getSelectedIndex()); // 60 min
        choose(0); // 10 min
        // 10 minutes across: a tap near the left edge lies 4 minutes back, in a 2-minute segment
        tap(r, r.getWidth() * 0.1f, r.getHeight() * 0.8f);
        Cloud.await(() -> video(a).contains("/120/index.m3u8"));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(span(a)[0] * 1000);
        // The segment start sits on a 120 s boundary within the hour. A tap at 0.1 of the width is
        // 0.4 of ten minutes, 240 s, before the line, and rounding down adds up to 120 s, hence
        // the 240 to 400 s range.
        assertEquals(0, (start.get(Calendar.MINUTE) * 60 + start.get(Calendar.SECOND)) % 120);
        assertTrue(span(a)[0] <= now - 240 && span(a)[0] > now - 400);

        drag(r, -r.getWidth() * 0.9f); // 9 minutes on from there is still to come
        // A point still to come returns the player to live RTMP.
        Cloud.await(() -> video(a).startsWith("rtmp://"));
    }

    @Test
    public void speedListFollowsQualityAndTenUpPlaysTheRewindStream() throws Exception {
        CameraView sd = open("cam_sd", 2, 25.0);
        TimeRuler r = sd.findViewById(R.id.camera_view_timeseek);
        drag(r, r.getWidth() / 4f);
        Cloud.await(() -> video(sd).contains("/dvr/"));
        tap(r, 10, r.getHeight() * 0.1f);
        // cam_sd's speed list has four entries; index 2 plays x2 on the same hour of archive.
        assertEquals(4, choose(2).getItems().size());
        assertTrue(video(sd), video(sd).contains("/3600/index.m3u8\narchive · x2 · low quality"));

        CameraView hd = open("cam_hd", 2, 25.0);
        TimeRuler hr = hd.findViewById(R.id.camera_view_timeseek);
        drag(hr, hr.getWidth() / 4f);
        Cloud.await(() -> video(hd).contains("/dvr/"));
        long start = span(hd)[0];
        tap(hr, 10, hr.getHeight() * 0.1f);
        // cam_hd's list has seven; index 5 switches to the storage server's rewind URL for the
        // same start and 3600 s, labelled x1.
        assertEquals(7, choose(5).getItems().size());
        Cloud.await(() -> video(hd).startsWith("http://sr1.videocloud.example/nvr/hlsrew/20/cam_hd/" + start + "/3600/index.m3u8\narchive · x1"));

        // with no storage server known (its request failed) a rewind speed plays the archive at 1.0
        Field serverIP = CameraView.class.getDeclaredField("serverIP");
        serverIP.setAccessible(true);
        // With serverIP cleared, the same choice falls back to the regular archive URL at x1.
        serverIP.set(hd, null);
        tap(hr, 10, hr.getHeight() * 0.1f);
        choose(5);
        assertTrue(video(hd), video(hd).contains("/cam_hd/" + start + "/3600/index.m3u8\narchive · x1 · "));
    }
}
