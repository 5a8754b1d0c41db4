/*
 * Drives three parts on one Robolectric Activity as a caller would: the balance menu's open and
 * close animations, the tariff adapter's rows inside a RecyclerView, and the stream settings
 * database with its change listener. Each part's callbacks go into the shared heard list. JUnit
 * builds a new test object for each test method, so the list starts empty in every test. Animation
 * time moves only through frames(), which advances the main looper clock in 20 ms steps.
 */
package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.api.pojo.TariffDetail;
import cloud.dravara.mobile.videocontrol.custom.balance.*;
import cloud.dravara.mobile.videocontrol.utils.adapters.*;
import cloud.dravara.mobile.videocontrol.utils.db.*;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** Issue 10: the balance menu, the tariff list and the stream settings store, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class CallerPartsTest {

    /**
     * Built and set up once per test object; each test sets its content view to the widget it
     * checks.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Holds mixed values: strings from the menu listener, Integer positions from the tariff click
     * listener, and whatever the settings listener hands over, so assertions compare against lists
     * of those values.
     */
    private final List<Object> heard = new ArrayList<>();

    /** Moves the clock on frame by frame, as a screen runs animations. */
    private static void frames(int ms) {
        // Steps in 20 ms slices so callbacks posted along the way run at their own times rather
        // than all in one jump; ms rounds up to the next multiple of 20, e.g. 1200 gives 60 steps
        // and 30 gives 2.
        for (int i = 0; i < ms; i += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void balanceMenuSlidesInAndOutAfterItsDelay() {
        // With the choreographer paused, frame callbacks follow the looper clock, so frames()
        // decides how far the slide has gone.
        ShadowChoreographer.setPaused(true);
        View view = new View(activity);
        activity.setContentView(view);
        BalanceMenu menu = new BalanceMenu.BalanceMenuBuilder(activity, view).setClosedOnStart(true)
                .setListener(new BalanceMenuListener() {
                    public void onOpened() { heard.add("opened"); }
                    public void onClosed() { heard.add("closed"); }
                }).build();
        // The menu is built closed, so its view is hidden before open() is called.
        assertEquals(View.GONE, view.getVisibility());

        menu.open();
        frames(1200);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(0f, view.getTranslationY(), 0f);
        assertTrue(menu.isOpened());

        menu.close();
        // 4000 ms after close() only the open callback has been heard, so the close has not
        // finished yet and waits out a delay before it completes.
        frames(4000);
        assertEquals(Arrays.asList("opened"), heard);
        frames(800);
        // After 800 ms more the view is hidden and left at translation -500, and the closed
        // callback has followed.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(-500f, view.getTranslationY(), 0f);
        assertEquals(Arrays.asList("opened", "closed"), heard);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tariffRowsShowTheCurrentOneAndToggleTheirDescription() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // With 2 as the adapter's second argument, only the Month row, whose first field is "2",
        // comes up checked.
        list.setAdapter(new TariffAdapter(Arrays.asList(
                new TariffDetail("1", "1", "0", "7", "Week", "100", 7, "100 per week", "Seven days"),
                new TariffDetail("2", "1", "0", "30", "Month", "300", 30, "300 per month", "A month")), 2,
                new OnClickListener() {
                    public void onClick(int position) { heard.add(position); }
                    public void onLongClick(int position) { }
                }));
        activity.setContentView(list);
        // Idling lets the RecyclerView lay out both rows so getChildAt can return them.
        shadowOf(Looper.getMainLooper()).idle();

        View week = list.getChildAt(0);
        View month = list.getChildAt(1);
        assertFalse(((Checkable) week.findViewById(R.id.tariff_check)).isChecked());
        assertTrue(((Checkable) month.findViewById(R.id.tariff_check)).isChecked());
        assertEquals("Month|300 per month|A month", text(month, R.id.tariff_name) + "|"
                + text(month, R.id.tariff_price) + "|" + text(month, R.id.tariff_desc));
        View desc = month.findViewById(R.id.tariff_desc);
        assertEquals(View.GONE, desc.getVisibility());
        // Taps on the name and then on the price each flip the description's visibility.
        month.findViewById(R.id.tariff_name).performClick();
        assertEquals(View.VISIBLE, desc.getVisibility());
        month.findViewById(R.id.tariff_price).performClick();
        assertEquals(View.GONE, desc.getVisibility());

        // A tap on the Week row's check box reports position 0, and the taps above added nothing
        // to heard.
        week.findViewById(R.id.tariff_check).performClick();
        assertEquals(Arrays.asList(0), heard);
    }

    @Test
    public void streamSettingsKeepOneRowAndTellTheListener() {
        StreamSettingsDB db = new StreamSettingsDB(activity);
        db.registerListener(heard::add);
        // The listener fires once for this committed transaction.
        db.beginTransaction().updateSettings(new StreamSettingsModel(3, 1920, 1080, 4096, 1)).commit();
        assertEquals(1, heard.size());
        db.beginTransaction().updateSettings(new StreamSettingsModel(1, 640, 360, 512, 0)).commit();
        db.removeListener();
        db.close();

        // A new instance on the same context reads back 640 from the second write, and heard ends
        // at 2 because the listener was removed before close.
        StreamSettingsDB reopened = new StreamSettingsDB(activity);
        assertFalse(reopened.ifSettingsEmpty());
        assertEquals(640, (int) reopened.getSettings().getResolution_width());
        assertEquals(2, heard.size());
        reopened.close();
    }
}
