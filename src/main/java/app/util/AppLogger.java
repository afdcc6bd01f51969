package app.util;

import android.util.Log;

/**
 * The app's log: every failure and caught exception is written here under its caller's tag.
 */
public class AppLogger {

    public static void logError(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
