/*
 * Gathers UI helpers that the screens share. A single static ProgressDialog is replaced on each
 * showProgress and dropped by hideProgress. showRequestFailure and showErrorCode report through
 * long toasts; showErrorCode looks up, at run time, a string resource named after the code. The
 * rest are stateless checks and conversions: foreground state, GPS, platform level, phone format,
 * unit names, ordinal suffixes and drawable-to-bitmap drawing.
 */
package app.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jigo.driver.R;

import java.util.List;

/**
 * The app's shared dialogs and messages: one progress dialog at a time, toasts for messages and
 * server error codes, and small helpers the screens share.
 */
public class DialogUtils {

    /**
     * Only one dialog is tracked. A second showProgress hides the first, so hideProgress closes
     * whichever was shown last.
     */
    private static ProgressDialog progressDialog;

    public static void showProgress(Context context, String message, boolean cancelable,
                                    DialogInterface.OnCancelListener cancelListener) {
        // Hiding first keeps a dialog from staying on screen after its only reference has been
        // overwritten.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        // A null or empty message falls back to the loading text.
        progressDialog.setMessage(TextUtils.isEmpty(message) ? context.getString(R.string.msg_loading) : message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.show();
    }

    public static void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The dialog's activity is already gone.
            AppLogger.logError(DialogUtils.class.getSimpleName(), e);
        }
        // Cleared even when dismiss threw, so the next hideProgress finds nothing and does not
        // touch the dead dialog again.
        progressDialog = null;
    }

    /** A request that got no answer (no network, a timeout): the progress goes and the user is told. */
    public static void showRequestFailure(Context context) {
        hideProgress();
        showToast(context.getString(R.string.msg_request_failed), context);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** The server's message for an error code (string error_code_N), or a general one. */
    public static void showErrorCode(int errorCode, Context context) {
        // getIdentifier returns 0 when no string of that name exists. For code 12 it looks up
        // error_code_12; if that is absent, msg_error_code is formatted with 12.
        int id = context.getResources().getIdentifier("error_code_" + errorCode, "string", context.getPackageName());
        showToast(id != 0 ? context.getString(id) : context.getString(R.string.msg_error_code, errorCode), context);
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. That case, and a list with no match, both give
        // false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only this app's own process counts, and only while its importance is the
                // foreground class.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /** A phone number of digits only, between min and max long. */
    public static boolean isValidPhone(String phone, int min, int max) {
        // TextUtils.isDigitsOnly accepts an empty string, so "" passes only when min is 0, while a
        // plus sign or a space always fails. For example, "5551234" with min 7 and max 10 is true.
        return phone != null && TextUtils.isDigitsOnly(phone) && phone.length() >= min && phone.length() <= max;
    }

    /** The distance unit's name: 0 miles, 1 kilometres. */
    public static String getUnitString(Context context, int unit) {
        // Any unit other than 0, including unknown ones, gives the kilometre string.
        return context.getString(unit == 0 ? R.string.unit_code_0 : R.string.unit_code_1);
    }

    /** 1 gives "1st", 2 "2nd", 3 "3rd", 11 "11th", 22 "22nd". */
    public static String getOrdinalDay(int day) {
        // The tens digit of day % 100 decides. 11, 12, 13 and 111 all have tens digit 1 and get
        // "th". For 21, 21 % 100 / 10 is 2, so the switch runs, and 21 % 10 is 1, giving "21st".
        if (day % 100 / 10 != 1) {
            switch (day % 10) {
                case 1:
                    return day + "st";
                case 2:
                    return day + "nd";
                case 3:
                    return day + "rd";
            }
        }
        return day + "th";
    }

    public static Bitmap loadBitmap(Context context, int drawableRes) {
        return getBitmapFromDrawable(ContextCompat.getDrawable(context, drawableRes));
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // Some drawables, such as colour fills, report -1 as their intrinsic size. Clamping to 1
        // keeps createBitmap from getting a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Drawables draw into their bounds, so the bounds must cover the bitmap before draw or the
        // bitmap may stay blank.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
