/*
 * Robolectric tests of CamerasListActivity: each test starts it with an Intent, with or without
 * user extras, and waits until the list holds a given row count. The tests then check row titles
 * and statuses, the number of navigation tabs, and whether both repeating GCM tasks got scheduled.
 * They also check the extras of the CameraView intent a row tap starts, and the tab switching
 * between list, map fragment and bottom sheet. The Cloud rule's server supplies the replies, and
 * its balance can be set per test.
 */
package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.service.BalanceService;
import cloud.dravara.mobile.videocontrol.service.ReminderAlertService;

import com.google.android.gms.gcm.GcmNetworkManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class CamerasListTest {

    /** ReminderAlertService's private GCM_ALERTS_REPEAT_TAG. */
    private static final String ALERTS_REPEAT_TAG = "repeat_al|[300]";

    @Rule
    public final Cloud cloud = new Cloud();

    @Before
    public void setUp() throws Exception {
        // The GCM stand-in keeps its tasks for the whole process.
        GcmNetworkManager gcm = GcmNetworkManager.getInstance(RuntimeEnvironment.getApplication());
        // Both repeating tasks are cancelled, so scheduled() reports only what the current test
        // caused; otherwise the demo test's assertFalse could see a task left by an earlier test.
        gcm.cancelTask(BalanceService.GCM_REPEAT_TAG, BalanceService.class);
        gcm.cancelTask(ALERTS_REPEAT_TAG, ReminderAlertService.class);
    }

    /** The screen as SignInActivity starts it (user null: as the demo button starts it), rows loaded. */
    static CamerasListActivity open(Integer user, Integer sub, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CamerasListActivity.class);
        // The demo path puts no extras at all; the tests pass sub -1 for the user who sees all six
        // rows and 3 for the sub-user who sees two.
        if (user != null) {
            intent.putExtra("user_id", user);
            intent.putExtra("sub_user", sub);
        }
        // setup() drives the activity through create, start, postCreate, resume and visible in one
        // call.
        CamerasListActivity activity = Robolectric.buildActivity(CamerasListActivity.class, intent).setup().get();
        Cloud.await(() -> loaded(list(activity), rows));
        return activity;
    }

    /** The reply's rows are laid out (the placeholder row has no title). */
    static boolean loaded(RecyclerView list, int rows) {
        // The adapter count alone is not enough: the first laid-out child must also carry a title
        // view, which the placeholder row lacks.
        return list.getAdapter().getItemCount() == rows && list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.id.camera_one_item_title) != null;
    }

    static RecyclerView list(CamerasListActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.cameras_list);
    }

    static View row(CamerasListActivity activity, int i) {
        return list(activity).getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static ViewGroup tabs(CamerasListActivity activity) {
        return (ViewGroup) activity.findViewById(R.id.cameras_nav);
    }

    /**
     * True only when both the balance task and the alerts task exist.
     */
    private static boolean scheduled() {
        GcmNetworkManager gcm = GcmNetworkManager.getInstance(RuntimeEnvironment.getApplication());
        return gcm.getScheduledTask(BalanceService.GCM_REPEAT_TAG) != null
                && gcm.getScheduledTask(ALERTS_REPEAT_TAG) != null;
    }

    @Test
    public void demoListsAccountOnesCamerasAfterThePlaceholder() {
        // Built without visible(), so the reply cannot have been shown yet and the placeholder can
        // still be checked.
        ActivityController<CamerasListActivity> controller = Robolectric.buildActivity(CamerasListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CamerasListActivity.class)).create().start().postCreate(null).resume();
        // Not idled yet, so the reply can't have landed: lay the list out by hand.
        RecyclerView list = list(controller.get());
        // Both measure specs are EXACTLY, so the list gets a fixed 480 by 800 size to lay children
        // into.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Exactly one child, the placeholder, whose root view is itself the TextView.
        assertEquals(1, list.getChildCount());
        assertEquals("Loading cameras…", ((TextView) list.getChildAt(0)).getText().toString());

        controller.visible();
        Cloud.await(() -> loaded(list, 7));
        assertEquals("Central Square", text(list.getChildAt(0), R.id.camera_one_item_title));
        assertEquals(2, tabs(controller.get()).getChildCount());
        // The demo screen schedules neither repeating task, whereas a signed-in user schedules
        // both.
        assertFalse(scheduled());
    }

    @Test
    public void userSeesEachStreamTypeAndOpensACameraWithItsBalance() {
        cloud.server.setBalance(2, "25.00");
        CamerasListActivity activity = open(2, -1, 6);
        // Only the first four of the six rows are checked, each with its title and status text.
        String[][] expected = {{"Office HD", "LIVE"}, {"Garage SD", "LIVE"}, {"Backyard", "ONDEMAND"}, {"Porch", "OFFLINE"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(activity, i), R.id.camera_one_item_title));
            assertEquals(expected[i][1], text(row(activity, i), R.id.camera_item_camera_status));
        }
        assertTrue(scheduled());

        // The balance has its own request; a tap before its reply sends 0.
        Intent[] started = new Intent[1];
        // Each try taps again and takes the next started intent, so the loop ends holding the
        // first intent whose balance matches the 25.00 set above.
        Cloud.await(() -> {
            row(activity, 1).performClick();
            started[0] = shadowOf(activity).getNextStartedActivity();
            return started[0].getDoubleExtra("balance", 0) == 25.0;
        });
        assertEquals(CameraView.class.getName(), started[0].getComponent().getClassName());
        // carried in a Parcel, as between processes, the camera keeps its status
        Parcel parcel = Parcel.obtain();
        // Writing, rewinding to position 0 and reading back makes the extra go through
        // CameraInfo's Parcelable code rather than being kept as the same object.
        parcel.writeParcelable(started[0].getParcelableExtra("camera_object"), 0);
        parcel.setDataPosition(0);
        CameraInfo carried = parcel.readParcelable(CameraInfo.class.getClassLoader());
        assertEquals("cam_sd", carried.getDevcode());
        // Status 1 is the camera the list showed as LIVE.
        assertEquals(Integer.valueOf(1), carried.getStatus());
        assertEquals(2, started[0].getIntExtra("user_id", 0));
        assertEquals(-1, started[0].getIntExtra("sub_id", 0));
    }

    @Test
    public void subUserSeesOnlyTheSharedCamerasAndNoThirdTab() {
        // The sub-user gets two rows and two tabs, against six rows and three tabs for user 2 with
        // sub -1.
        CamerasListActivity activity = open(2, 3, 2);
        assertEquals("Office HD", text(row(activity, 0), R.id.camera_one_item_title));
        assertEquals("Garage SD", text(row(activity, 1), R.id.camera_one_item_title));
        assertEquals(2, tabs(activity).getChildCount());
    }

    @Test
    public void tabsSwitchListAndMapAndTheThirdTogglesTheSheet() {
        CamerasListActivity activity = open(2, -1, 6);
        ViewGroup tabs = tabs(activity);
        assertEquals(3, tabs.getChildCount());

        tabs.getChildAt(1).performClick();
        // The list view is looked up again after switching back, guarded against null, because the
        // map fragment replaced the container's content.
        Cloud.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.cameras_container) instanceof PrivateMapFragment);
        tabs.getChildAt(0).performClick();
        Cloud.await(() -> list(activity) != null && loaded(list(activity), 6));

        tabs.getChildAt(2).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // The highlight goes back to the list tab.
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());
        // A second tap on the third tab hides the same sheet, and the list stays in place.
        tabs.getChildAt(2).performClick();
        assertFalse(sheet.isShowing());
        assertNotNull(activity.findViewById(R.id.cameras_list));
    }
}
