package app.lifecycle;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * Keeps the current activity (told by ActivityCallbacks), held weakly. Nothing reads fragment
 * states, so the fragment events FragmentCallbacks forwards are not kept.
 */
public class LifecycleTracker {

    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void updateCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public void onFragmentAttached(Fragment fragment) {
    }

    public void onFragmentDetached(Fragment fragment) {
    }

    public void onFragmentPaused(Fragment fragment) {
    }

    public void onFragmentResumed(Fragment fragment) {
    }

    public void onFragmentStarted(Fragment fragment) {
    }

    public void onFragmentStopped(Fragment fragment) {
    }

    public void onFragmentViewCreated(Fragment fragment) {
    }
}
