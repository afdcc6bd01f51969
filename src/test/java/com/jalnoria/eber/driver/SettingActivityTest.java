package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalnoria.eber.driver.models.singleton.CurrentTrip;
import com.jigo.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import app.data.ApiClient;
import app.util.AppPreferences;
import server.StandInServer;
import support.StandIn;
import support.Views;
import support.Wait;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Context context;
    private ShadowApplication application;
    private AppPreferences preferences;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.setUp();
        context = RuntimeEnvironment.getApplication();
        application = shadowOf(RuntimeEnvironment.getApplication());
        preferences = AppPreferences.getInstance(context);
    }

    private SettingActivity open() {
        // Unlike languages, this does not wait for any server answer.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private boolean checked(SettingActivity settings, int id) {
        return ((CompoundButton) settings.findViewById(id)).isChecked();
    }

    /** The speaking-language rows once getlanguages has answered. */
    private RecyclerView languages(SettingActivity settings) {
        RecyclerView list = settings.findViewById(R.id.rcvSpeakingLanguage);
        // Three rows must be laid out before getChildAt can return the row views.
        Wait.until(() -> list.getChildCount() == 3);
        return list;
    }

    @Test
    public void switchesAreStoredAtOnceAndTheVersionShows() {
        SettingActivity settings = open();
        // The defaults are request sound on and heat map off.
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(checked(settings, R.id.switchRequestSound));
        assertFalse(checked(settings, R.id.switchHeatMap));
        settings.findViewById(R.id.switchRequestSound).performClick();
        settings.findViewById(R.id.switchPickUpSound).performClick();
        settings.findViewById(R.id.switchHeatMap).performClick();
        // Each tap flips and stores its switch at once, with no save tap.
        assertFalse(preferences.isRequestSoundEnabled());
        assertFalse(preferences.isPickUpSoundEnabled());
        assertTrue(preferences.isHeatMapEnabled());
        settings = open();
        assertFalse(checked(settings, R.id.switchRequestSound));
        assertFalse(checked(settings, R.id.switchPickUpSound));
        assertTrue(checked(settings, R.id.switchHeatMap));
    }

    @Test
    public void tappingTheLanguageNameRestartsTheAppInTheChosenOne() {
        preferences.setLanguageCode("en");
        SettingActivity settings = open();
        assertEquals("English", ((TextView) settings.findViewById(R.id.tvLanguage)).getText().toString());
        settings.findViewById(R.id.tvLanguage).performClick();
        // The main looper is idled so the dialog's list has laid out its rows before one is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rcvLanguage);
        // Row 1 stores es, finishes settings and starts the splash to restart the app.
        list.getChildAt(1).performClick();
        assertEquals("es", preferences.getLanguageCode());
        assertTrue(settings.isFinishing());
        assertEquals(SplashScreenActivity.class.getName(),
                application.getNextStartedActivity().getComponent().getClassName());
        // The default locale is process-wide, so it is put back for later tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void speakingLanguagesAreSavedAndSurviveARestart() {
        // The driver counts as referred and as having submitted documents.
        JsonObject driver = StandIn.signIn("referral_status", "1", "document_status", "1");
        SettingActivity settings = open();
        RecyclerView list = languages(settings);
        settings.findViewById(R.id.ivToolbarIcon).performClick();
        // Saving with nothing ticked shows this toast and does not close the screen.
        assertEquals(context.getString(R.string.msg_plz_select_at_one_language), ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).findViewById(R.id.cbSelectLanguage).performClick();
        settings.findViewById(R.id.ivToolbarIcon).performClick();
        Wait.until(settings::isFinishing);
        JsonArray spoken = driver.getAsJsonArray("languages");
        assertEquals(1, spoken.size());
        assertEquals("es", spoken.get(0).getAsString());
        // A reopened screen shows Spanish ticked from the saved value.
        assertTrue(((CheckBox) languages(open()).getChildAt(1).findViewById(R.id.cbSelectLanguage)).isChecked());

        // A new process: the in-memory values are gone until the splash has asked the server.
        CurrentTrip.getInstance().setSpeakingLanguages(null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash needs a connected network to reach the server and then start its next screen,
        // by which time the languages have been loaded.
        StandIn.connectNetwork(true);
        Wait.until(() -> application.peekNextStartedActivity() != null);
        assertEquals(Collections.singletonList("es"), CurrentTrip.getInstance().getSpeakingLanguages());
        assertTrue(((CheckBox) languages(open()).getChildAt(1).findViewById(R.id.cbSelectLanguage)).isChecked());
    }

    @Test
    public void aSaveWithoutAnAnswerOrWithAnHttpErrorLetsTheProgressGoAndSaysSo() throws Exception {
        StandIn.signIn();
        SettingActivity settings = open();
        // One language is ticked so the save passes the at-least-one check and reaches the
        // network.
        languages(settings).getChildAt(1).findViewById(R.id.cbSelectLanguage).performClick();
        StandIn.goOffline();
        settings.findViewById(R.id.ivToolbarIcon).performClick();
        Views.toldTheRequestFailed();

        // Requests now go to a path the server doesn't serve, so the save gets a 404.
        new ApiClient().setBaseUrl(server.baseUrl() + "missing/");
        settings.findViewById(R.id.ivToolbarIcon).performClick();
        Wait.until(() -> !Views.progressShowing());
        // The HTTP status is shown in the toast, and the screen stays open.
        assertEquals(context.getString(R.string.msg_error_code, 404), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }
}
