/*
 * Checks how the splash screen routes, against the StandIn server. Each launch builds a
 * SplashScreenActivity and then reports the network as connected, and nextScreen waits for the
 * activity the splash starts. The server's admin_settings object is kept in adminSettings so a
 * test can change its version fields before launching. restoreSettings resets those fields after
 * every test, so a later test does not see them. The session tests vary the stored token, referral
 * status and document status to walk the gates from the welcome screen through referral and
 * documents to the main drawer.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalnoria.eber.driver.components.ConfirmDialog;
import com.jigo.driver.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import app.util.AppConfig;
import app.util.AppPreferences;
import server.StandInServer;
import support.StandIn;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private JsonObject adminSettings;
    private ShadowApplication application;

    @Before
    public void setUp() throws Exception {
        StandInServer server = StandIn.setUp();
        adminSettings = server.data.getAsJsonObject("admin_settings");
        application = shadowOf(RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreSettings() {
        // Version 1.0 with no forced update is what the tests that expect no update prompt run
        // with.
        adminSettings.addProperty("android_provider_app_version_code", "1.0");
        adminSettings.addProperty("android_provider_app_force_update", false);
    }

    private ActivityController<SplashScreenActivity> launch() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The connected signal is sent only once the splash exists, so the screen is there to
        // receive it.
        StandIn.connectNetwork(true);
        return splash;
    }

    private String nextScreen() {
        Wait.until(() -> application.peekNextStartedActivity() != null);
        Intent next = application.getNextStartedActivity();
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void withoutSessionTheSettingsAreStoredAndTheWelcomeScreenOpens() {
        launch();
        assertEquals("MainActivity", nextScreen());
        // By the time the welcome screen opens, the places key from the server's settings must
        // already be stored.
        assertEquals("stand-in-places-key", AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getPlacesApiKey());
    }

    @Test
    public void withSessionTheRoutingGatesDecide() {
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Any stored token skips the welcome screen; with referral and document status unset the
        // splash stops at the referral screen first.
        preferences.setSessionToken("token");
        launch();
        assertEquals("RefferralApplyActivity", nextScreen());
        // Each launch consumes the previously started activity in nextScreen, so each assert sees
        // only this launch's routing.
        preferences.setReferralStatus(1);
        launch();
        assertEquals("DocumentActivity", nextScreen());
        preferences.setDocumentStatus(1);
        launch();
        assertEquals("MainDrawerActivity", nextScreen());
    }

    private ConfirmDialog updateDialog() {
        // Both the dialog type and its title must match, so no other ConfirmDialog is taken for
        // the update prompt.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && "Update app".equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogTitle)).getText().toString()));
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerServerVersionAsksForTheUpdateAndNotNowGoesOn() {
        // A server version of 1.1 brings up the prompt, whose negative button reads Not now and
        // lets the splash continue to the welcome screen.
        adminSettings.addProperty("android_provider_app_version_code", "1.1");
        launch();
        ConfirmDialog dialog = updateDialog();
        assertEquals("Not now", dialog.negativeButton.getText().toString());
        dialog.negativeButton.performClick();
        assertEquals("MainActivity", nextScreen());
    }

    @Test
    public void aForcedUpdateOffersOnlyExitWhichClosesTheApp() {
        adminSettings.addProperty("android_provider_app_version_code", "1.1");
        // With the update forced the negative button becomes EXIT, which finishes the splash
        // without starting anything.
        adminSettings.addProperty("android_provider_app_force_update", true);
        SplashScreenActivity splash = launch().get();
        Button exit = updateDialog().negativeButton;
        assertEquals("EXIT", exit.getText().toString());
        exit.performClick();
        assertTrue(splash.isFinishing());
        assertEquals(null, application.getNextStartedActivity());
    }

    @Test
    public void settingsThatFailedWithoutNetworkAreAskedAgainWhenItIsBack() throws Exception {
        // Built without launch, so no connected signal is sent before going offline.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        StandIn.goOffline();
        StandIn.connectNetwork(true);
        // Once the failed settings request has logged under BaseActivity, the base URL is reloaded
        // from configuration and the network reported back, which must retry and reach the welcome
        // screen.
        Wait.until(() -> !ShadowLog.getLogsForTag("BaseActivity").isEmpty());
        AppConfig.updateBaseUrl(RuntimeEnvironment.getApplication());
        StandIn.connectNetwork(true);
        assertEquals("MainActivity", nextScreen());
    }
}
