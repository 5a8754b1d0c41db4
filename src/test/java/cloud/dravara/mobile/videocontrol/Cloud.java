package cloud.dravara.mobile.videocontrol;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.VideoCloudServer;

/**
 * Test support: a rule that runs a fresh stand-in cloud on free ports for each test, with the
 * app's settings pointed at it and the local time kept at noon (the camera screen's day windows
 * start at the local midnight), and a wait that runs the main looper until the app's replies have
 * landed.
 */
public final class Cloud extends ExternalResource {

    public VideoCloudServer server;
    private final TimeZone zone = TimeZone.getDefault();

    @Override
    protected void before() throws IOException {
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00",
                12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        server = VideoCloudServer.start(0, 0, "stubs/standin/seed.json");
        String base = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("videocontrol.server", base);
        System.setProperty("videocontrol.geocoder", base + "geocode/");
        System.setProperty("videocontrol.camera", base);
        System.setProperty("videocontrol.audio.port", String.valueOf(server.audioPort()));
    }

    @Override
    protected void after() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
