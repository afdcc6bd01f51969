package app.util;

import android.app.Application;

import com.jalnoria.eber.driver.models.singleton.CurrentTrip;

/**
 * The app's Application; getInstance gives the running one.
 */
public class AppController extends Application {

    private static AppController instance;

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** Forgets the trip kept in memory, for a start from the welcome screen. */
    public void reset() {
        CurrentTrip.getInstance().clearData();
    }
}
