/*
 * Drives the app's background checks in Robolectric: each test seeds alarms or a balance on the
 * Cloud rule's server, subscribes cameras in AlertDB, starts a service as the scheduler or a boot
 * broadcast would, then waits for an exact notification count and checks the first notification's
 * title and content intent.
 */
package cloud.dravara.mobile.videocontrol.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cloud.dravara.mobile.videocontrol.*;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.utils.db.*;
import cloud.dravara.mobile.videocontrol.utils.pref.*;

import com.google.android.gms.gcm.*;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Issue 8: the background checks that post alert and balance notifications. */
@RunWith(RobolectricTestRunner.class)
public class AlertNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Epoch seconds fixed per test instance; alarms are placed relative to it.
     */
    private final long now = System.currentTimeMillis() / 1000;
    @Rule
    public final Cloud cloud = new Cloud();

    @After
    public void tearDown() {
        // Unsubscribes both cameras the tests add.
        new AlertDB(app).beginTransaction().removeCamera("cam_hd").removeCamera("cam_od").commit().close();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the main looper until count notifications are posted and a second has gone by. */
    private void settle(int count) {
        long end = System.currentTimeMillis() + 1000;
        // The count must still match once the second has passed, so settle(0) needs a full second
        // with nothing posted rather than returning at once.
        Cloud.await(() -> posted().size() == count && System.currentTimeMillis() > end);
    }

    private void subscribe(String devcode, String name) {
        new AlertDB(app).beginTransaction().addCamera(new PushModel(devcode, name)).commit().close();
    }

    /** Starts the scheduled task's service as the scheduler does at the task's time. */
    private void runTask(String tag) throws Exception {
        // getScheduledTask gives null for a tag never scheduled, so the task must be scheduled
        // first or this throws NullPointerException.
        Task task = GcmNetworkManager.getInstance(app).getScheduledTask(tag);
        // The GcmTaskService stub runs onRunTask on a new thread, so callers settle afterwards
        // instead of asserting at once.
        Robolectric.buildService(Class.forName(task.getServiceName()).asSubclass(Service.class),
                new Intent()).create().startCommand(0, 1);
    }

    private void assertOpensCamera(String title, String devcode) {
        assertEquals(title, posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        assertEquals(CameraView.class.getName(), open.getComponent().getClassName());
        assertEquals(devcode, open.<CameraInfo>getParcelableExtra("camera_object").getDevcode());
    }

    @Test
    public void reminderTaskNotifiesOnlyForTheSubscribedCameraWithAnAlarm() throws Exception {
        cloud.server.addAlarm("cam_hd", now - 120, now - 60, 40);
        subscribe("cam_hd", "Office HD");
        subscribe("cam_od", "Backyard");
        ReminderAlertService.scheduleRepeat(app);
        runTask("repeat_al|[300]");
        // Exactly one: cam_od is subscribed but has no alarm.
        settle(1);
        assertOpensCamera("Office HD", "cam_hd");
    }

    @Test
    public void bootStartsTheAlertCheckWhichNotifiesOnlyForAnAlarmInTheLastFiveMinutes() {
        subscribe("cam_hd", "Office HD");
        subscribe("cam_od", "Backyard");
        // First pass: no alarm yet, so the check must post nothing (settle(0)); it then adds a
        // cam_hd alarm 200 to 170 seconds old, inside the last five minutes, and the second boot
        // must post exactly one.
        for (int alarms = 0; alarms < 2; alarms++) {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1);
            settle(alarms);
            cloud.server.addAlarm("cam_hd", now - 200, now - 170, 55);
        }
        assertOpensCamera("Office HD", "cam_hd");
    }

    @Test
    public void balanceTaskWarnsWhenTheBalanceDoesNotCoverADay() throws Exception {
        // Run directly on the main thread before any auth data is saved, the balance task asks to
        // be rescheduled.
        assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, Robolectric.buildService(BalanceService.class).create()
                .get().onRunTask(new TaskParams()));

        BalanceService.scheduleRepeat(app);
        PreferencesController.getInstance(app).saveAuthData(new AuthData("user@example.com", "secret", true, 2));
        // With 25.00 the one-off run posts nothing; after the balance drops to 1.00 the repeat run
        // posts the warning.
        cloud.server.setBalance(2, "25.00");
        runTask(BalanceService.GCM_ONEOFF_TAG);
        settle(0);

        cloud.server.setBalance(2, "1.00");
        runTask(BalanceService.GCM_REPEAT_TAG);
        settle(1);
        assertEquals(app.getString(R.string.balance_info_title), posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(CamerasListActivity.class.getName(),
                shadowOf(posted().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
