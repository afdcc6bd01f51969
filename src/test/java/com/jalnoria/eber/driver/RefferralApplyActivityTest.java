/*
 * Robolectric tests cover the referral-code screen with referrals switched on in preferences and
 * drivers signed in through StandIn. An empty code gets a field error, an unknown code shows the
 * invalid banner, and a valid code moves on to the main drawer and marks the driver as referred.
 * The code's owner then sees the earned credit and can share the code. Skipping also marks the
 * driver and routes to documents. Offline, the failure is reported and nothing is marked.
 * nextStarted waits for the app's next started activity and consumes it, so successive calls
 * return successive starts.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import app.util.AppPreferences;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class RefferralApplyActivityTest {

    private Context context;
    private ShadowApplication application;
    private AppPreferences preferences;

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        context = RuntimeEnvironment.getApplication();
        application = shadowOf(RuntimeEnvironment.getApplication());
        preferences = AppPreferences.getInstance(context);
        // Referrals must be enabled before the screen opens.
        preferences.setReferralEnabled(true);
    }

    private Intent nextStarted() {
        Wait.until(() -> application.peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a second call sees only a later
        // start.
        return application.getNextStartedActivity();
    }

    @Test
    public void aWrongCodeShowsTheBannerAndARightOneCreditsItsOwner() {
        // The owner signs in first; the later signIn makes the referred driver the current
        // session.
        JsonObject owner = StandIn.signIn();
        JsonObject driver = StandIn.signIn("referral_status", "0");
        RefferralApplyActivity apply = Robolectric.buildActivity(RefferralApplyActivity.class).setup().get();
        EditText code = apply.findViewById(R.id.etReferralCode);
        // Submitting with no code gives the field error without a request.
        apply.findViewById(R.id.btnReferralSubmit).performClick();
        assertEquals(context.getString(R.string.error_referral), code.getError().toString());
        code.setText("NOPE42");
        apply.findViewById(R.id.btnReferralSubmit).performClick();
        Wait.until(() -> apply.findViewById(R.id.llInvalidReferral).getVisibility() == View.VISIBLE);
        // An unknown code leaves the stored referral status at 0.
        assertEquals(0, preferences.getReferralStatus());

        code.setText(owner.get("referral_code").getAsString());
        apply.findViewById(R.id.btnReferralSubmit).performClick();
        // A valid code opens the main drawer and sets the status to 1 both locally and on the
        // server record.
        assertEquals(MainDrawerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(1, preferences.getReferralStatus());
        assertEquals(1, driver.get("referral_status").getAsInt());

        // The owner's own screen: the code, the credit the referral earned, and the share chooser.
        preferences.setProviderId(owner.get("provider_id").getAsString());
        // The session is switched to the owner so ShowReferralActivity loads the owner's data.
        preferences.setSessionToken(owner.get("token").getAsString());
        preferences.setReferralCode(owner.get("referral_code").getAsString());
        ShowReferralActivity show = Robolectric.buildActivity(ShowReferralActivity.class).setup().get();
        assertEquals(owner.get("referral_code").getAsString(),
                ((TextView) show.findViewById(R.id.tvUserReferralCode)).getText().toString());
        TextView credit = show.findViewById(R.id.tvUserReferralCradit);
        // The credit arrives from the server, so the text is awaited; the accepted referral earned
        // 5.0 USD.
        Wait.until(() -> credit.getText().toString().equals("5.0 USD"));
        show.findViewById(R.id.btnShareReferralCode).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text ends with a space and then the owner's code.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith(" " + owner.get("referral_code").getAsString()));
    }

    @Test
    public void skippingContinuesTheRoutingToTheDocuments() {
        // With document_status 0, skipping must lead to the documents screen.
        JsonObject driver = StandIn.signIn("referral_status", "0", "document_status", "0");
        RefferralApplyActivity apply = Robolectric.buildActivity(RefferralApplyActivity.class).setup().get();
        apply.findViewById(R.id.btnReferralSkip).performClick();
        assertEquals(DocumentActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Skipping still marks the driver as past the referral step on the server.
        assertEquals(1, driver.get("referral_status").getAsInt());
    }

    @Test
    public void withoutNetworkTheProgressClosesAndTheDriverIsTold() throws Exception {
        StandIn.signIn("referral_status", "0");
        RefferralApplyActivity apply = Robolectric.buildActivity(RefferralApplyActivity.class).setup().get();
        // The screen opens online; only the skip request finds the server gone.
        StandIn.goOffline();
        apply.findViewById(R.id.btnReferralSkip).performClick();
        Views.toldTheRequestFailed();
        // A failed skip leaves the stored status at 0.
        assertEquals(0, preferences.getReferralStatus());
    }
}
