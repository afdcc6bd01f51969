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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as a user's device runs it (the README's start command; not part of the test
 * run): the server stand-in and Play services in place, SplashScreenActivity launched, each
 * activity it starts followed; prints the screens reached and writes a screenshot of each to
 * target/screens/. With -Dstart.flow=register a new driver registers on the welcome screen, logs
 * out on the referral screen, signs in again with the password, skips the referral and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final boolean registerFlow = "register".equals(System.getProperty("start.flow"));
    private String email;
    private boolean signedInAgain;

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
            if (registerFlow) {
                act(activity);
            }
            screenshot(activity, new File(screens, step + "-" + name + ".png"));
            Intent next = nextStartedActivity(application);
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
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
                Touch.pick(activity, R.id.tvCountry, 0);
                Touch.pick(activity, R.id.tvCity, 0);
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
