package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.lifecycle.FragmentState;
import app.lifecycle.LifecycleTracker;

import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTrackerTest {

    @Test
    public void tracksTheCurrentActivityAndItsFragments() {
        InstabugDialogActivity dialog = Robolectric.buildActivity(InstabugDialogActivity.class).setup().get();
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        LifecycleTracker tracker = LifecycleTracker.getInstance();
        assertTrue(dialog.isFinishing());
        assertSame(host.get(), tracker.getCurrentActivity());

        Fragment fragment = new Fragment();
        host.get().getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        assertEquals(FragmentState.RESUMED, tracker.getFragmentState(fragment));
        host.pause();
        assertEquals(FragmentState.PAUSED, tracker.getFragmentState(fragment));
        host.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertEquals(FragmentState.DETACHED, tracker.getFragmentState(fragment));
    }
}
