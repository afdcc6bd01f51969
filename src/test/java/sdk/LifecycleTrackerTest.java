/*
 * Checks under Robolectric that LifecycleTracker reports the plain FragmentActivity as current
 * when a dialog activity was set up before it and finished during its own setup.
 */
package sdk;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import app.lifecycle.LifecycleTracker;

import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTrackerTest {

    @Test
    public void tracksTheCurrentActivity() {
        InstabugDialogActivity dialog = Robolectric.buildActivity(InstabugDialogActivity.class).setup().get();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The dialog is expected to be finishing straight after setup, so it must not stay tracked
        // as the current activity, even though it started first.
        assertTrue(dialog.isFinishing());
        assertSame(host, LifecycleTracker.getInstance().getCurrentActivity());
    }
}
