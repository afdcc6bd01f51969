/*
 * Checks that ContactUsActivity shows the admin email and phone stored in AppPreferences. It also
 * checks that the send-mail button starts an activity whose data is a mailto address for the
 * stored email, with a subject query. Before the screen opens, a compose activity with a VIEW
 * filter on the mailto scheme is registered in the shadow package manager, so that a mail intent
 * has a handler.
 */
package com.jalnoria.eber.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.jigo.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.util.AppPreferences;
import support.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void showsTheStoredAdminContactAndWritesTheAdminAMail() throws Exception {
        StandIn.setUp();
        AppPreferences preferences = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setAdminEmail("admin@example.com");
        preferences.setAdminPhone("+15550100");
        // The compose component is added first, then given a filter for VIEW with the default
        // category and the mailto scheme, so the package manager can resolve a mail intent to it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.Compose");
        packages.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        packages.addIntentFilterForActivity(mail, filter);

        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("admin@example.com", ((TextView) contact.findViewById(R.id.tvAdminEmail)).getText().toString());
        assertEquals("+15550100", ((TextView) contact.findViewById(R.id.tvAdminPhone)).getText().toString());
        contact.findViewById(R.id.btnSendMail).performClick();
        Intent sent = shadowOf(contact).getNextStartedActivity();
        // Only the prefix is checked; the subject text after "subject=" is left open.
        assertTrue(sent.getDataString().startsWith("mailto:admin@example.com?subject="));
    }
}
