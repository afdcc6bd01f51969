package app.lifecycle;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the current activity (told by ActivityCallbacks) and the last state of each fragment (told
 * by FragmentCallbacks, which it registers on each FragmentActivity it sees). Activities and
 * fragments are held weakly.
 */
public class LifecycleTracker {

    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private final Map<Fragment, FragmentState> fragmentStates = new WeakHashMap<>();
    private final Set<Activity> tracked = Collections.newSetFromMap(new WeakHashMap<>());

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void updateCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (activity instanceof FragmentActivity && tracked.add(activity)) {
            ((FragmentActivity) activity).getSupportFragmentManager()
                    .registerFragmentLifecycleCallbacks(new FragmentCallbacks(), true);
        }
    }

    public synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }

    /**
     * The last lifecycle event the fragment went through, or null if none was seen.
     */
    public synchronized FragmentState getFragmentState(Fragment fragment) {
        return fragmentStates.get(fragment);
    }

    private synchronized void setState(Fragment fragment, FragmentState state) {
        fragmentStates.put(fragment, state);
    }

    public void onFragmentAttached(Fragment fragment) {
        setState(fragment, FragmentState.ATTACHED);
    }

    public void onFragmentDetached(Fragment fragment) {
        setState(fragment, FragmentState.DETACHED);
    }

    public void onFragmentPaused(Fragment fragment) {
        setState(fragment, FragmentState.PAUSED);
    }

    public void onFragmentResumed(Fragment fragment) {
        setState(fragment, FragmentState.RESUMED);
    }

    public void onFragmentStarted(Fragment fragment) {
        setState(fragment, FragmentState.STARTED);
    }

    public void onFragmentStopped(Fragment fragment) {
        setState(fragment, FragmentState.STOPPED);
    }

    public void onFragmentViewCreated(Fragment fragment) {
        setState(fragment, FragmentState.VIEW_CREATED);
    }
}
