/*
 * Drives the sign-in screen under Robolectric against the StandIn server. Each test opens a
 * SignInActivity through open, which records its controller so closeScreens can tear it down
 * afterwards. setUp signs Firebase out and turns referral and social login on in the stored
 * preferences, so every test starts signed out with the social row available. nextScreen reports
 * where the screen went by waiting for a started activity and consuming it. answerStartedSignIn
 * completes a social sign-in by running the provider's activity and handing its result back to the
 * screen.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util.AppPreferences;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    /**
     * Holds the controllers of the screens opened through open, which closeScreens tears down; a
     * test that closes its screens mid-way must clear this so the After hook does not destroy them
     * again.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Context context;
    private ShadowApplication application;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        context = RuntimeEnvironment.getApplication();
        application = shadowOf(RuntimeEnvironment.getApplication());
        // Starting signed out leaves the Firebase current user null, so the later wait for a
        // current user proves that sign-in set one.
        FirebaseAuth.getInstance().signOut();
        // As the splash stores them from the stand-in's admin settings.
        AppPreferences.getInstance(context).setReferralEnabled(true);
        AppPreferences.getInstance(context).setSocialLoginEnabled(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // The lifecycle runs in Android's order, pause before stop before destroy.
            screen.pause().stop().destroy();
        }
    }

    /** A driver the stand-in holds (password secret12), not signed in on the device. */
    private JsonObject driver(String... fieldsAndValues) {
        return StandIn.registered(fieldsAndValues);
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start, resume and the first layout, so views can be found and clicked
        // as soon as this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        opened.add(controller);
        return controller.get();
    }

    private String nextScreen() {
        Wait.until(() -> application.peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start; the regex drops everything up to the last dot, turning ".RefferralApplyActivity"
        // or a qualified name into "RefferralApplyActivity".
        return application.getNextStartedActivity().getComponent().getShortClassName().replaceFirst(".*\\.", "");
    }

    /** Runs the sign-in stand-in activity the screen started and hands its answer back. */
    private void answerStartedSignIn(Activity screen, Class<? extends Activity> standIn) {
        // Idling first lets the click's posted work start the provider activity before the queue
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = application.getNextStartedActivity();
        // The provider activity is built from the very intent the screen started, and its result
        // code and data go back through receiveResult, as onActivityResult would receive them.
        Activity answer = Robolectric.buildActivity(standIn, started).setup().get();
        shadowOf(screen).receiveResult(started, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    private void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void emailSignInChecksTheFieldsAndRoutesAfterLogin() {
        // This driver is registered with referral_status 0, and the successful login below is
        // expected to land on the referral screen.
        JsonObject driver = driver("referral_status", "0");
        SignInActivity signIn = open(SignInActivity.class);
        // Clicking with both fields empty must stop at the email check and put its message on the
        // field as an error.
        signIn.findViewById(R.id.btnSignIn).performClick();
        assertEquals(context.getString(R.string.msg_enter_email),
                ((EditText) signIn.findViewById(R.id.etSignInEmail)).getError().toString());

        type(signIn, R.id.etSignInEmail, driver.get("email").getAsString());
        type(signIn, R.id.etSignInPassword, "wrong123");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // The server's wrong-password message comes as a toast and nothing is started, so the
        // screen stays.
        Wait.until(() -> "The password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(application.peekNextStartedActivity());

        type(signIn, R.id.etSignInPassword, "secret12");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // Only the right password moves on, after which the stored provider id and session token
        // must equal the driver's record.
        assertEquals("RefferralApplyActivity", nextScreen());
        AppPreferences preferences = AppPreferences.getInstance(context);
        assertEquals(driver.get("provider_id").getAsString(), preferences.getProviderId());
        assertEquals(driver.get("token").getAsString(), preferences.getSessionToken());
        // The Firebase sign-in completes asynchronously, hence a wait rather than an assert.
        Wait.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    @Test
    public void forgotPasswordStaysOpenUntilTheServerKnowsTheEmail() {
        JsonObject driver = driver();
        SignInActivity signIn = open(SignInActivity.class);
        signIn.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.etDialogInput);
        // A malformed address is refused with a toast before any request.
        email.setText("not-an-email");
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        assertEquals(context.getString(R.string.msg_enter_valid_email), ShadowToast.getTextOfLatestToast());
        email.setText("nobody@example.com");
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        // An unknown address gets the server's error while the dialog stays open for another try.
        Wait.until(() -> "This e-mail is not registered.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        email.setText(driver.get("email").getAsString());
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        // A registered address closes the dialog, and the toast names that address.
        Wait.until(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(driver.get("email").getAsString()));
    }

    @Test
    public void googleAndFacebookSignInWithTheDevicesAccount() {
        // The shadowed AccountManager gets a Google account for the sign-in flow to use, matching
        // the social_unique_id the driver is registered with.
        shadowOf(AccountManager.get(context)).addAccount(new Account("sam@example.com", "com.google"));
        JsonObject driver = driver("login_by", "google", "social_unique_id", "sam@example.com");
        SignInActivity signIn = open(SignInActivity.class);
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.llSocialLogin).getVisibility());
        // The real SignInButton: a tap lands on the button inside it.
        ((ViewGroup) signIn.findViewById(R.id.btnGoogleLogin)).getChildAt(0).performClick();
        // Google sign-in goes straight to the main drawer, and the stored session token must be
        // the driver's own.
        answerStartedSignIn(signIn, SignInHubActivity.class);
        assertEquals("MainDrawerActivity", nextScreen());
        String googleToken = AppPreferences.getInstance(context).getSessionToken();
        assertEquals(driver.get("token").getAsString(), googleToken);
        // The first screen is closed and the list cleared here, so the After hook only closes the
        // screens opened later.
        closeScreens();
        opened.clear();

        signIn = open(SignInActivity.class);
        signIn.findViewById(R.id.btnFbLogin).performClick();
        answerStartedSignIn(signIn, FacebookActivity.class);
        assertEquals("MainDrawerActivity", nextScreen());
        // Facebook gives a different session token but the same provider id, so both providers
        // reach the same driver.
        assertNotEquals(googleToken, AppPreferences.getInstance(context).getSessionToken());
        assertEquals(driver.get("provider_id").getAsString(), AppPreferences.getInstance(context).getProviderId());

        // With the preference off, a freshly opened screen hides the social row.
        AppPreferences.getInstance(context).setSocialLoginEnabled(false);
        assertEquals(View.GONE, open(SignInActivity.class).findViewById(R.id.llSocialLogin).getVisibility());
    }

    @Test
    public void withoutNetworkSignInForgotPasswordAndTheChatTokenCloseTheirProgress() throws Exception {
        JsonObject driver = driver();
        SignInActivity signIn = open(SignInActivity.class);
        // Going offline after the screen is loaded makes each later request fail.
        StandIn.goOffline();
        type(signIn, R.id.etSignInEmail, driver.get("email").getAsString());
        type(signIn, R.id.etSignInPassword, "secret12");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // Sign-in, password reset and the chat token request are each checked the same way after
        // their requests fail.
        Views.toldTheRequestFailed();
        signIn.findViewById(R.id.tvForgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogInput)).setText(driver.get("email").getAsString());
        dialog.findViewById(R.id.btnDialogPositive).performClick();
        Views.toldTheRequestFailed();
        // A failed reset keeps the dialog open so the driver can try again.
        assertTrue(dialog.isShowing());
        signIn.generateFirebaseToken();
        Views.toldTheRequestFailed();
    }
}
