/*
 * Forwards activity start and resume events to the shared LifecycleTracker so it can record the
 * current activity, while the other lifecycle callbacks do nothing. Callbacks arrive only after
 * register hands this object to the Application. On start, an InstabugDialogActivity still held as
 * current is finished before the new activity is passed on.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.instabug.library.invocation.invocationdialog.InstabugDialogActivity;

public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * No update is made when getInstance returns null.
     */
    private void notifyActivity(Activity activity) {
        LifecycleTracker lifecycleTracker = LifecycleTracker.getInstance();
        if (lifecycleTracker != null)
            lifecycleTracker.updateCurrentActivity(activity);
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // An Instabug dialog still on top is closed when another activity starts
        Activity oldActivity = LifecycleTracker.getInstance().getCurrentActivity();
        if(oldActivity instanceof InstabugDialogActivity) {
            oldActivity.finish();
        }
        notifyActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also updates, so an activity resumed without a fresh start is still passed on.
        notifyActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
