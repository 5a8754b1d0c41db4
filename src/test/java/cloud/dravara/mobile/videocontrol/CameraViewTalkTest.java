/*
 * Exercises the camera screen's PTZ buttons and push-to-talk microphone against the Cloud rule's
 * server. Controls are found by content description, and private CameraView fields are read by
 * reflection to know when the server-info answer has arrived. The PTZ test clicks each button and
 * checks the commands the server logged for the camera's host. The talk test feeds fixed samples
 * through ShadowAudioRecord, grants the record permission after the first press, and decodes what
 * the server received with G711UCodec to check gain and clamping. A third test destroys the screen
 * before replies land, and tearDown clears the audio source.
 */
package cloud.dravara.mobile.videocontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cloud.dravara.mobile.videocontrol.api.BasicAPI;
import cloud.dravara.mobile.videocontrol.api.IPEYEBasicService;
import cloud.dravara.mobile.videocontrol.api.pojo.CameraInfo;
import cloud.dravara.mobile.videocontrol.utils.codecs.G711UCodec;
import cloud.dravara.mobile.videocontrol.utils.pref.CameraSettings;
import cloud.dravara.mobile.videocontrol.utils.pref.PreferencesController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;


/** PTZ buttons and push-to-talk on the camera screen, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CameraViewTalkTest {
    /**
     * The key under which the server collects the audio sent for cam_mic.
     */
    private static final String MIC_ID = "3f2504e0-4f89-11d3-9a0c-0305e82c3301/1";
    @Rule
    public final Cloud cloud = new Cloud();

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Kept so a test can drive the lifecycle of the last screen opened after open returns.
     */
    private ActivityController<CameraView> screen;

    /**
     * Fetches user 2's list on every call, so each caller gets its own CameraInfo and may change
     * it, as bare does below, without affecting other screens.
     */
    private static CameraInfo camera(String devcode) throws Exception {
        CameraInfo camera = null;
        for (CameraInfo c : new IPEYEBasicService().createService(BasicAPI.class, true, true)
                .getCamerasList(2).execute().body()) {
            if (c.getDevcode().equals(devcode)) camera = c;
        }
        return camera;
    }

    private CameraView open(CameraInfo camera) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraView.class)
                .putExtra("camera_object", camera).putExtra("user_id", 2)
                .putExtra("sub_id", -1).putExtra("balance", 25.0);
        screen = Robolectric.buildActivity(CameraView.class, intent).setup();
        return screen.get();
    }

    /** A field of the camera screen, read the moment the condition asks. */
    private static Object field(CameraView a, String name) {
        // Wraps reflection failures in AssertionError so the helper can be called inside
        // Cloud.await lambdas and still fail the test.
        try {
            Field f = CameraView.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View control(View v, String description) {
        // Searches depth first for the first shown view with this description; String.valueOf
        // turns a missing description into "null", which no button name here equals.
        if (v.isShown() && description.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = control(((ViewGroup) v).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View control(Activity a, String description) {
        return control(a.getWindow().getDecorView(), description);
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and event time are the same, at (1, 1) inside the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    private static boolean talking() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Push-to-talk runs on threads with these names, so talking is over once neither is
            // alive.
            if (t.getName().equals("RecordingThread") || t.getName().equals("CameraSocketThread")) return true;
        }
        return false;
    }

    @Test
    public void ptzButtonsSendTheirActionsAndNoMicWithoutUuidCloudId() throws Exception {
        CameraView a = open(camera("cam_ptz"));
        Cloud.await(() -> control(a, "up") != null);
        List<String> sent = new ArrayList<>();
        // Each command is awaited before the next click so the log order matches the click order;
        // the log drops spaces, e.g. "zoom in" becomes "zoomin".
        for (String button : new String[] {"up", "down", "left", "right", "zoom in", "zoom out", "stop"}) {
            control(a, button).performClick();
            sent.add(button.replace(" ", ""));
            Cloud.await(() -> cloud.server.ptzCommands("192.0.2.20").size() == sent.size());
        }
        assertEquals(sent, cloud.server.ptzCommands("192.0.2.20"));

        // cam_ptz's cloud id is its devcode: once getServerInfo has answered, no mic is offered.
        Cloud.await(() -> field(a, "mCloudIp") != null);
        // Checked only after mCloudIp is set, so the absent mic reflects the server's answer and
        // not a request still pending.
        assertNull(control(a, "mic"));

        // an address without login and password opens as well, and the buttons reach the camera
        CameraInfo bare = camera("cam_ptz");
        // The same camera with a URL that carries no credentials; its commands are logged under
        // that URL's host.
        bare.setUrl("rtsp://192.0.2.22:554/stream1");
        CameraView b = open(bare);
        Cloud.await(() -> control(b, "up") != null);
        control(b, "up").performClick();
        Cloud.await(() -> cloud.server.ptzCommands("192.0.2.22").size() == 1);
    }

    @Test
    public void pushToTalkAsksOnceThenSendsSamplesAtSavedVolume() throws Exception {
        // Saved before the screen opens; the checks below expect every sample scaled by 1.5.
        PreferencesController.getInstance(RuntimeEnvironment.getApplication())
                .saveCameraSettings(new CameraSettings(0, 1.5f, 0));
        // Covers zero, small and large values of both signs and values that overflow at 1.5 times,
        // e.g. 30000 becomes 45000 and is clamped to 32767.
        short[] samples = {0, 1000, -1000, 8000, -8000, 30000, -30000, 2};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Hands out the samples on the first read only and empty reads after that;
            // synchronized guards fed across the threads that read, and each read sleeps 5 ms.
            boolean fed;

            @Override
            public synchronized int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                SystemClock.sleep(5);
                if (fed) return 0;
                fed = true;
                System.arraycopy(samples, 0, buf, offset, samples.length);
                return samples.length;
            }
        });
        CameraView a = open(camera("cam_mic"));
        Cloud.await(() -> control(a, "mic") != null);
        View mic = control(a, "mic");

        // The first press only asks for the permission; the system answers with a grant.
        touch(mic, MotionEvent.ACTION_DOWN);
        touch(mic, MotionEvent.ACTION_UP);
        // The first press only asks for RECORD_AUDIO; the grant is delivered by calling
        // onRequestPermissionsResult directly with the same request code.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        touch(mic, MotionEvent.ACTION_DOWN);
        // Waits for all eight samples, one byte each after u-law encoding.
        Cloud.await(() -> cloud.server.audio(MIC_ID).length == samples.length);
        // back to live while talking: the new stream keeps the recorder, so letting go still stops it
        Field ip = CameraView.class.getDeclaredField("mCloudIp");
        ip.setAccessible(true);
        ip.set(a, null);
        a.findViewById(R.id.camera_view_live_btn).performClick();
        Cloud.await(() -> field(a, "mCloudIp") != null);
        touch(mic, MotionEvent.ACTION_UP);
        // The recording threads must end after the release, and the last permission request is
        // still the first one, so no second request was made.
        Cloud.await(() -> !talking());
        assertEquals(asked, shadowOf(a).getLastRequestedPermission());

        // Decoded, the camera hears 1.5 times each sample, clamped to 16 bits, within about one
        // u-law step (a sixteenth of the sample).
        byte[] sent = cloud.server.audio(MIC_ID);
        // Decodes every received byte back into a 16-bit sample.
        short[] heard = new short[sent.length];
        new G711UCodec().decode(heard, sent, sent.length, 0);
        for (int i = 0; i < samples.length; i++) {
            double expected = Math.max(-32768, Math.min(32767, 1.5 * samples[i]));
            // The tolerance is a sixteenth of the expected value plus 8, e.g. sample 1000 expects
            // 1500 ± 101.75, and the clamped 32767 allows about 2056.
            assertEquals(expected, heard[i], Math.abs(expected) / 16 + 8);
        }
    }

    @Test
    public void closingBeforeTheMicRepliesLandEndsQuietly() throws Exception {
        CameraView a = open(camera("cam_mic"));
        // Waits for the player, then destroys the screen while replies are still due; the test
        // passes once the late mCloudIp answer lands without an exception.
        Cloud.await(() -> field(a, "player") != null);
        screen.pause().stop().destroy();
        Cloud.await(() -> field(a, "mCloudIp") != null);
    }
}
