package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Device checks for the SDK.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * No device this runs on is known to break SQLite transactions, so they stay enabled.
     */
    public static boolean isTransactionDisabled(Context context) {
        return false;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
