/*
 * Relays seven fragment lifecycle events to the shared LifecycleTracker, each through a matching
 * tracker method that takes only the fragment. Each override first calls the superclass method and
 * then forwards the fragment. The FragmentManager, Context, View and saved state it receives are
 * not passed on. Events arrive only after an instance is registered with a FragmentManager.
 */
package app.lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

    @Override
    public void onFragmentAttached(FragmentManager fm, Fragment fragment, Context context) {
        // The superclass call comes first, so the tracker is told only after the base handling has
        // run.
        super.onFragmentAttached(fm, fragment, context);
        LifecycleTracker.getInstance().onFragmentAttached(fragment);
    }

    @Override
    public void onFragmentDetached(FragmentManager fm, Fragment fragment) {
        super.onFragmentDetached(fm, fragment);
        // Detach pairs with attach above, so the tracker receives both ends of the fragment's tie
        // to its host.
        LifecycleTracker.getInstance().onFragmentDetached(fragment);
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment fragment) {
        super.onFragmentPaused(fm, fragment);
        LifecycleTracker.getInstance().onFragmentPaused(fragment);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment fragment) {
        super.onFragmentResumed(fm, fragment);
        LifecycleTracker.getInstance().onFragmentResumed(fragment);
    }

    @Override
    public void onFragmentStarted(FragmentManager fm, Fragment fragment) {
        super.onFragmentStarted(fm, fragment);
        LifecycleTracker.getInstance().onFragmentStarted(fragment);
    }

    @Override
    public void onFragmentStopped(FragmentManager fm, Fragment fragment) {
        super.onFragmentStopped(fm, fragment);
        LifecycleTracker.getInstance().onFragmentStopped(fragment);
    }

    @Override
    public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View v, Bundle savedInstanceState) {
        super.onFragmentViewCreated(fm, fragment, v, savedInstanceState);
        // The created view and saved state are not forwarded, only the fragment itself.
        LifecycleTracker.getInstance().onFragmentViewCreated(fragment);
    }
}
