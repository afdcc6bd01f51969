package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalnoria.eber.driver.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as a user's device runs it (the README's start command; not part of the test
 * run): the server stand-in and Play services in place, SplashScreenActivity launched, each
 * activity it starts followed; prints the screens reached and writes a screenshot of each to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn.setUp();
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        File screens = new File("target/screens");
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        StandIn.connectNetwork(true);
        for (int step = 1; activity != null; step++) {
            String name = activity.getClass().getSimpleName();
            System.out.println("Screen " + step + ": " + name);
            screenshot(activity, new File(screens, step + "-" + name + ".png"));
            Intent next = nextStartedActivity(application);
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** The next activity the app starts, within five seconds, or null. */
    private static Intent nextStartedActivity(ShadowApplication application) throws InterruptedException {
        for (int i = 0; i < 250 && application.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return application.getNextStartedActivity();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
