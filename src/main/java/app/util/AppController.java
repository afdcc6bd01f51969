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
        // The embedded SDK starts with the app.
        core.ContextProvider.setContext(this);
        app.database.DbManager.init(new app.database.DbOpenHelper(this));
        new app.lifecycle.ActivityCallbacks().register(this);
        app.attributes.AttributesSyncManager.create(this).sync();
    }

    /** Forgets the trip kept in memory, for a start from the welcome screen. */
    public void reset() {
        CurrentTrip.getInstance().clearData();
    }
}
