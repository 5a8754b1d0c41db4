/*
 * Queries the package manager for a MAIN/LAUNCHER intent limited to this package, builds the first
 * match with that intent through Robolectric's lifecycle, drains the main looper, then draws the
 * window's decor view into an ARGB bitmap saved as PNG.
 */
package cloud.dravara.mobile.videocontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: {@code mvn -q test -Dtest=StartApp} starts the app as Android's launcher does
 * (the package's MAIN/LAUNCHER activity) and writes a PNG of its first screen to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // An empty result fails here with a clear message instead of an IndexOutOfBoundsException
        // below.
        if (found.isEmpty()) {
            throw new AssertionError("the manifest names no launcher activity");
        }
        Intent intent = new Intent(launcher)
                .setClassName(context, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Class.forName throws ClassNotFoundException if the manifest names a class not on the
        // test classpath; the cast itself is unchecked at run time.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // setup() runs create, start, postCreate, resume and visible, so the decor view is
        // attached and measured before drawing.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted to the main thread, such as the map stubs' getMapAsync callbacks, so
        // the saved frame shows its results.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("user.dir") + "/target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start screen: " + png.getAbsolutePath());
    }
}
