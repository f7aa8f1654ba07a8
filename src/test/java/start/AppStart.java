package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/**
 * The README's start command: boots the app's Application and its launcher activity under Robolectric,
 * with the stand-ins of stubs/hosts running on 127.0.0.1 and the app's settings pointed at them,
 * follows each activity the app opens, and saves a PNG of each screen under target/screens/.
 * Run with {@code mvn -B test -Dtest=AppStart}; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    private static final String LAUNCHER = "com.jalrolor.app.smartlink.iclick.iCLICKWelcomeActivity";

    @Test
    public void run() throws Exception {
        try (StandIns hosts = StandIns.startAll(RuntimeEnvironment.getApplication())) {
            // Frames only as the clock moves: a blinking cursor would otherwise draw frames forever.
            ShadowChoreographer.setPaused(true);
            follow();
        }
    }

    private void follow() throws Exception {
        // The normal permissions of the manifest, which Android grants at install time.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.CHANGE_WIFI_STATE,
                android.Manifest.permission.ACCESS_WIFI_STATE);
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(LAUNCHER);
        for (int screen = 1; next != null && screen <= 8; screen++) {
            Activity activity = Robolectric.buildActivity(next, intent).setup().get();
            // Runs what the screen posts for the next seconds (the launcher opens its next page after 1 s).
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            save(activity, new File(dir, screen + "-" + next.getSimpleName() + ".png"));
            System.out.println("screen " + screen + ": " + next.getName());
            intent = Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
            next = null;
            if (intent != null && intent.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> started = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                next = started;
            }
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
