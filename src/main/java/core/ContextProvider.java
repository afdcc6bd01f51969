package core;

import android.content.Context;

/**
 * Holds the application context for the SDK parts that have none of their own (database, settings,
 * encryption key). Null until the app's Application hands it in.
 */
public final class ContextProvider {

    private static Context context;

    private ContextProvider() {
    }

    public static synchronized void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static synchronized Context getContext() {
        return context;
    }
}
