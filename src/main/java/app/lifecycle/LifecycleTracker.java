/*
 * Keeps a weak reference to the activity it was last told about and attaches FragmentCallbacks
 * once to each FragmentActivity. Both the current activity and the set of seen activities are held
 * weakly, so a finished activity can still be garbage collected. The fragment hooks are left
 * empty.
 */
package app.lifecycle;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the current activity (told by ActivityCallbacks), held weakly, and registers
 * FragmentCallbacks on each FragmentActivity it sees. Nothing reads fragment states, so the
 * fragment events FragmentCallbacks forwards are not kept.
 */
public class LifecycleTracker {

    /**
     * One shared instance, created when the class loads.
     */
    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    /**
     * If the activity has been collected, get returns null.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * WeakHashMap keys drop out when the activity is collected, so the set never keeps one alive.
     */
    private final Set<Activity> tracked = Collections.newSetFromMap(new WeakHashMap<>());

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void updateCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        // add returns false for an activity that is already in the set, so the callbacks are
        // registered only once per activity; true also covers child fragments.
        if (activity instanceof FragmentActivity && tracked.add(activity)) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new FragmentCallbacks(), true);
        }
    }

    /**
     * Null before the first update, or after the activity has been collected.
     */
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
