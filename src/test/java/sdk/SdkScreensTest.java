/*
 * Drives the SDK's screens under Robolectric against a local StandInServer, started per test with
 * the endpoint and user email set first. Feature requests are read through the ListView adapters
 * of the two pager fragments and of the search fragment. Survey state is read through the fragment
 * in survey_page_container and the activity's survey. Sharing is read through the intents the
 * application records as started. Background loads are awaited with Wait.until. The main looper is
 * idled after clicks, swipes and shares, so that posted work and fragment transactions run before
 * the assertions.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.lifecycle.LifecycleTracker;
import app.settings.SettingsManager;
import app.user.UserManager;
import com.google.gson.JsonParser;
import com.instabug.featuresrequest.ui.FeaturesRequestActivity;
import com.instabug.survey.ui.SurveyActivity;
import com.instabug.survey.ui.custom.RatingView;
import com.jigo.driver.R;
import core.ContextProvider;
import feature.request.FeatureRequestsFragment;
import model.ShareRequest;
import model.Survey;
import model.SurveyQuestion;
import navigation.IntentFactory;
import offline.share.OfflineShareHandler;
import preferences.SortPreferences;
import search.SearchFeaturesFragment;
import survey.fragment.SurveyPageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import server.StandInServer;
import support.Wait;

/**
 * The example of the SDK's screens, each in its stand-in host: the feature requests (both tabs
 * from the server stand-in, sorted, searched, refreshed), a survey whose rating question is
 * answered and whose pages are swiped and closed, and a captured screen shared as a share request.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

    /**
     * Taken once per test instance; JUnit creates a new instance for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ContextProvider.setContext(app);
        server = StandInServer.start();
        SettingsManager.getInstance().setEndpoint(server.baseUrl());
        // The request later added by this email shows up in tab 1 as well as tab 0.
        UserManager.setUserEmail("driver@example.com");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void featureRequestsShowBothTabsSortSearchAndRefresh() {
        FeaturesRequestActivity activity = Robolectric.setupActivity(FeaturesRequestActivity.class);
        FeatureRequestsFragment screen = (FeatureRequestsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.feature_requests_container);
        // Both tabs fill in the background; the test waits until tab 1 holds 2 rows and tab 0
        // holds 4.
        Wait.until(() -> rows(screen.provideFragment(1).getView()).size() == 2
                && rows(screen.provideFragment(0).getView()).size() == 4);
        // The starting order is by votes, highest first: 30, 12, 8, 5.
        assertEquals(Arrays.asList("Earnings export (30 votes)", "Dark mode (12 votes)", "Offline maps (8 votes)",
                "Trip notes (5 votes)"), rows(screen.provideFragment(0).getView()));

        activity.findViewById(R.id.feature_requests_sort).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never clicked on screen; the last popup shown is taken from ShadowPopupMenu
        // and its listener is called with the ascending item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.feature_requests_sort_ascending));
        // Ascending is stored as sort index 0 and labelled on the sort button.
        assertEquals(0, SortPreferences.getSortIndex());
        assertEquals("Fewest votes first", ((TextView) activity.findViewById(R.id.feature_requests_sort_button)).getText().toString());
        // Both tabs re-sort at once: tab 1 now puts 5 votes before 30.
        assertEquals(Arrays.asList("Trip notes (5 votes)", "Earnings export (30 votes)"), rows(screen.provideFragment(1).getView()));
        assertEquals("Trip notes (5 votes)", rows(screen.provideFragment(0).getView()).get(0));

        // A new request by this user with 1 vote is added straight to the server's data, so only a
        // refresh can bring it in.
        server.data.getAsJsonArray("feature_requests").add(JsonParser.parseString(
                "{\"title\": \"Night mode\", \"votes\": 1, \"creator_email\": \"driver@example.com\"}"));
        // The toolbar buttons are found by the drawable id set as their tag.
        screen.getView().findViewWithTag(R.drawable.ic_feature_requests_refresh).performClick();
        // One more row in each tab: 4 becomes 5 and 2 becomes 3.
        Wait.until(() -> rows(screen.provideFragment(0).getView()).size() == 5
                && rows(screen.provideFragment(1).getView()).size() == 3);
        // With 1 vote it comes first, because ascending order is still chosen.
        assertEquals("Night mode (1 votes)", rows(screen.provideFragment(1).getView()).get(0));
        // After the refresh the pager is expected to show tab 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.feature_requests_pager)).getCurrentItem());

        screen.getView().findViewWithTag(R.drawable.ic_feature_requests_search).performClick();
        // Idling lets the fragment transaction that opens search run before the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment search = activity.getSupportFragmentManager().findFragmentById(R.id.feature_requests_container);
        assertTrue(search instanceof SearchFeaturesFragment);
        // Search starts out listing all 5 requests.
        Wait.until(() -> rows(search.getView()).size() == 5);
        ((EditText) search.getView().findViewById(R.id.feature_requests_search_query)).setText("night");
        // The lowercase query "night" matches "Night mode", so the test expects matching to ignore
        // case.
        Wait.until(() -> rows(search.getView()).equals(Arrays.asList("Night mode (1 votes)")));
    }

    @Test
    public void surveyRatingIsStoredAndSwipesAndCloseMoveThroughPages() {
        Survey survey = new Survey("Your trip", 0, true, Arrays.asList(
                new SurveyQuestion("How was the app?", 2), new SurveyQuestion("Anything else?", 0)));
        // The survey travels as an intent extra, so putExtra needs Survey to be Parcelable or
        // Serializable.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class,
                new Intent(app, SurveyActivity.class).putExtra("survey", survey)).setup().get();
        assertEquals("How was the app?", ((TextView) activity.findViewById(R.id.survey_question)).getText().toString());

        ((RatingView) activity.findViewById(R.id.survey_rating)).setRating(4);
        // After rating 4 and idling, the page fragment is expected to list each answer, with "-"
        // for the unanswered second question.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page(activity) instanceof SurveyPageFragment);
        assertEquals("How was the app?: 4\nAnything else?: -",
                ((TextView) activity.findViewById(R.id.survey_answers)).getText().toString());

        // An upward swipe leaves the activity open; the downward one that follows finishes it
        // without marking the survey cancelled.
        swipe(activity, -300);
        assertFalse(activity.isFinishing());
        swipe(activity, 300);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSurvey().isCancelled());

        SurveyActivity second = Robolectric.buildActivity(SurveyActivity.class,
                new Intent(app, SurveyActivity.class).putExtra("survey", survey)).setup().get();
        // On a new activity the same downward swipe is only checked for leaving a page fragment in
        // the container.
        swipe(second, 300);
        assertTrue(page(second) instanceof SurveyPageFragment);
        // Closing by button both finishes the activity and marks the survey cancelled, unlike
        // leaving by swipe.
        second.findViewById(R.id.survey_close).performClick();
        assertTrue(second.isFinishing());
        assertTrue(second.getSurvey().isCancelled());
    }

    @Test
    public void capturedScreenIsSharedAndFailedCaptureOpensTheTargetBare() {
        FeaturesRequestActivity activity = Robolectric.setupActivity(FeaturesRequestActivity.class);
        // Given the current activity and a target class name, init is expected to start the target
        // with a ShareRequest carrying a non-empty PNG of type offline.
        OfflineShareHandler.getInstance().init(activity, SurveyActivity.class.getName());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the recorded intent, so the second check sees only the
        // later one.
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), shared.getComponent().getClassName());
        ShareRequest request = (ShareRequest) shared.getSerializableExtra(IntentFactory.EXTRA_SHARE_REQUEST);
        assertEquals("offline", request.getType());
        assertTrue(new File(request.getPath()).length() > 0);
        assertTrue(request.getName().endsWith(".png"));

        // With no current activity tracked the capture fails, yet the target still opens, only
        // without the share request extra.
        LifecycleTracker.getInstance().updateCurrentActivity(null);
        OfflineShareHandler.getInstance().init(activity, SurveyActivity.class.getName());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent bare = shadowOf(app).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), bare.getComponent().getClassName());
        assertNull(bare.getSerializableExtra(IntentFactory.EXTRA_SHARE_REQUEST));
    }

    private static List<String> rows(View view) {
        List<String> rows = new ArrayList<>();
        // Accepts a ListView itself or a view holding one with android.R.id.list. A null view, a
        // missing list or a missing adapter yields an empty list, so Wait.until can poll before
        // the fragments exist.
        ListView list = view == null ? null : view instanceof ListView ? (ListView) view : view.findViewById(android.R.id.list);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Rows are the items' toString text, such as "Dark mode (12 votes)".
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    private static Fragment page(SurveyActivity activity) {
        // The survey's current page, looked up by its container each time rather than held.
        return activity.getSupportFragmentManager().findFragmentById(R.id.survey_page_container);
    }

    /** A fast vertical swipe on the page, up for a negative distance. */
    private static void swipe(SurveyActivity activity, int distance) {
        View page = activity.findViewById(R.id.survey_container);
        long t = SystemClock.uptimeMillis();
        // DOWN at y 300, MOVE halfway and UP at the full distance, 10 ms apart. For 300 the points
        // are 300, 450 and 600, a short and fast gesture.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300 + distance / 2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300 + distance, 0));
        // Idling runs whatever the gesture posted before the caller checks the activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
