package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jalnoria.eber.driver.BaseActivity;

import com.jalnoria.eber.driver.SplashScreenActivity;
import com.jigo.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as a user's device runs it (the README's start command; not part of the test
 * run): the server stand-in and Play services in place, SplashScreenActivity launched, each
 * activity it starts followed; prints the screens reached and writes a screenshot of each to
 * target/screens/. With -Dstart.flow=register a new driver registers on the welcome screen, logs
 * out on the referral screen, signs in again with the password, skips the referral and goes on.
 * With -Dstart.flow=home a signed-in driver goes online on the home map and a trip request filed
 * through the stand-in opens the trip screen (HomeFlow). With -Dstart.flow=trip the driver then
 * takes two trips, opens their history and a trip's detail, and the earnings (TripFlow).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final boolean registerFlow = "register".equals(System.getProperty("start.flow"));
    private String email;
    private boolean signedInAgain;
    private final boolean homeFlow = "home".equals(System.getProperty("start.flow"));
    private final boolean tripFlow = "trip".equals(System.getProperty("start.flow"));

    @Test
    public void start() throws Exception {
        TripFlow.server = StandIn.setUp();
        if (homeFlow || tripFlow) {
            HomeFlow.signIn();
        }
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        File screens = new File("target/screens");
        screens.mkdirs();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        List<ActivityController<? extends Activity>> task = new ArrayList<>();
        StandIn.connectNetwork(true);
        for (int step = 1; screen != null; step++) {
            Activity activity = screen.get();
            task.add(screen);
            String name = activity.getClass().getSimpleName();
            System.out.println("Screen " + step + ": " + name);
            if (registerFlow) {
                act(activity);
            } else if (homeFlow) {
                HomeFlow.act(activity);
            } else if (tripFlow) {
                TripFlow.act(activity, step + "-" + name);
            }
            screenshot(activity, new File(screens, step + "-" + name + ".png"));
            Intent next = nextStartedActivity(application);
            if (next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                // A new task ends the screens before it, as on a device.
                task.forEach(done -> done.pause().stop().destroy());
                task.clear();
            } else if (next == null && activity.isFinishing() && task.size() > 1) {
                // Back: the screen below comes to the front again.
                task.remove(task.size() - 1).pause().stop().destroy();
                screen = task.remove(task.size() - 1);
                continue;
            }
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
    }

    /** What the new driver of the register flow does on each screen. */
    private void act(Activity activity) {
        switch (activity.getClass().getSimpleName()) {
            case "MainActivity":
                activity.findViewById(email == null ? R.id.tvRegister : R.id.tvSingIn).performClick();
                break;
            case "RegisterActivity":
                email = "new.driver" + System.currentTimeMillis() + "@example.com";
                type(activity, R.id.etFirstName, "Nina");
                type(activity, R.id.etLastName, "Newdriver");
                type(activity, R.id.etRegisterEmail, email);
                type(activity, R.id.etRegisterPassword, "secret12");
                Views.pick(activity, R.id.tvCountry, 0);
                Views.pick(activity, R.id.tvCity, 0);
                type(activity, R.id.etContactNumber, "55501234");
                activity.findViewById(R.id.btnRegister).performClick();
                break;
            case "RefferralApplyActivity":
                if (signedInAgain) {
                    activity.findViewById(R.id.btnReferralSkip).performClick();
                } else {
                    ((BaseActivity) activity).logout(false);
                }
                break;
            case "SignInActivity":
                type(activity, R.id.etSignInEmail, email);
                type(activity, R.id.etSignInPassword, "secret12");
                activity.findViewById(R.id.btnSignIn).performClick();
                signedInAgain = true;
                break;
            default:
                break;
        }
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The next activity the app starts, within five seconds, or null. */
    private static Intent nextStartedActivity(ShadowApplication application) throws InterruptedException {
        for (int i = 0; i < 250 && application.peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return application.getNextStartedActivity();
    }

    static void screenshot(Activity activity, File file) throws Exception {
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
