/*
 * Robolectric tests for the welcome screen, MainActivity. Each test builds the screen through its
 * whole start-up, taps views, and then checks three things: which activity is started next, which
 * dialogs are showing, and what language is stored. `open` builds a fresh instance each time.
 * `nextScreen` first lets the main looper run, then takes the next recorded start.
 * `shownDialogsSaying` counts only the dialogs still showing whose message text matches a string
 * resource. `StandIn.setUp` runs before the application is read in every test.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jalnoria.eber.driver.components.LanguageDialog;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Locale;

import app.util.AppPreferences;
import availability.ServiceAvailability;
import support.StandIn;
import support.Views;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Context context;
    /**
     * Shadow of the application that records started activities. `nextScreen` consumes this queue
     * one intent at a time.
     */
    private ShadowApplication application;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        context = RuntimeEnvironment.getApplication();
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    private MainActivity open() {
        // `setup()` drives create, start, post-create, resume and visible. Each call therefore
        // yields a new, fully started activity, not the one from an earlier call.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String nextScreen() {
        // Clicks and listeners may post work to the main looper, so it is drained first. Without
        // this, the start might not be recorded yet and the method would return null.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = application.getNextStartedActivity();
        // The greedy `.*\.` strips everything up to the last dot. For example, ".SignInActivity"
        // and "com.jalnoria.eber.driver.SignInActivity" both become "SignInActivity". Null means
        // nothing was started.
        return next == null ? null : next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /**
     * Counts rather than tests for presence, so a dialog shown twice gives 2. Dialogs without a
     * message view are skipped. The text is compared against the resource resolved in the current
     * locale.
     */
    private long shownDialogsSaying(int message) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing()
                && dialog.findViewById(R.id.tvDialogMessage) != null
                && ((TextView) dialog.findViewById(R.id.tvDialogMessage)).getText().toString()
                .equals(context.getString(message))).count();
    }

    @Test
    public void welcomeScreenShowsTheVersionAndOpensSignInAndRegister() {
        MainActivity main = open();
        assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tvVersion)).getText().toString());
        // Each click pops exactly one started intent, so every assert pairs one tap with the
        // screen it opened.
        main.findViewById(R.id.tvSingIn).performClick();
        assertEquals("SignInActivity", nextScreen());
        main.findViewById(R.id.tvRegister).performClick();
        assertEquals("RegisterActivity", nextScreen());
    }

    @Test
    public void theSecondLanguageIsStoredAndTheAppRestartsWithItsWelcomeAndSignInScreens() {
        MainActivity main = open();
        main.findViewById(R.id.tvChangeLanguage).performClick();
        // The language dialog is shown through posted work, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog languages = ShadowDialog.getLatestDialog();
        assertTrue(languages instanceof LanguageDialog);
        assertEquals(Arrays.asList("English", "Español"), Views.rows(languages.getWindow().getDecorView(), R.id.rcvLanguage));
        RecyclerView list = languages.findViewById(R.id.rcvLanguage);
        // Row 1 is "Español" in the order asserted just above. Tapping it stores "es", finishes
        // the welcome screen and restarts at the splash screen.
        list.getChildAt(1).performClick();
        assertEquals("es", AppPreferences.getInstance(context).getLanguageCode());
        assertTrue(main.isFinishing());
        assertEquals("SplashScreenActivity", nextScreen());
        // A new splash instance shows that the stored code is applied to the resource
        // configuration when an activity starts.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("es", splash.getResources().getConfiguration().locale.getLanguage());
        MainActivity welcome = open();
        // Every text of the content view, joined with spaces, now comes out in the second
        // language.
        assertEquals("Conduce con nosotros Iniciar sesión Registrarse Cambiar idioma Versión 1.0",
                Views.texts(welcome.findViewById(android.R.id.content)));
        ActivityController<SignInActivity> signIn = Robolectric.buildActivity(SignInActivity.class).setup();
        assertEquals("Iniciar sesión", ((TextView) signIn.get().findViewById(R.id.btnSignIn)).getText().toString());
        assertEquals("¿Olvidaste la contraseña?", ((TextView) signIn.get().findViewById(R.id.tvForgotPassword)).getText().toString());
        // Its Facebook token tracker would outlive the test otherwise.
        signIn.pause().stop().destroy();
        // Puts the process-wide default locale back to US so later tests in the same JVM do not
        // start in whatever locale the switch left.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void withoutPlayServicesTheResolutionDialogShows() {
        open();
        // With the services package installed, the first open shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // Removing the package named by `ServiceAvailability.PACKAGE` makes the second open take
        // the missing-services path, which shows an `AlertDialog`.
        shadowOf(context.getPackageManager()).removePackage(ServiceAvailability.PACKAGE);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
    }

    @Test
    public void gpsAndInternetDialogsShowOnceAndGoWhenTheStateReturns() {
        open();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The same disabled state is broadcast twice. The count of 1 then proves a second GPS
        // dialog is not stacked on the first.
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownDialogsSaying(R.string.msg_gps_enable));
        // Re-enabling the provider and broadcasting again must dismiss the dialog, giving a count
        // of 0.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shownDialogsSaying(R.string.msg_gps_enable));

        // The internet dialog follows the same rule: two disconnects show one dialog, and
        // reconnecting removes it.
        StandIn.connectNetwork(false);
        StandIn.connectNetwork(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownDialogsSaying(R.string.msg_internet_enable));
        StandIn.connectNetwork(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shownDialogsSaying(R.string.msg_internet_enable));
    }

    @Test
    public void exitDialogClosesTheApp() {
        MainActivity main = open();
        // The exit dialog is raised by calling the method directly. Only its positive button
        // finishes the activity.
        main.showExitDialog(main);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        assertTrue(main.isFinishing());
    }
}
