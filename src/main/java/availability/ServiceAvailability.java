package availability;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jigo.driver.R;

/**
 * Checks that Google Play services (package com.google.android.gms) is installed and offers to
 * install it from the store when it is not.
 */
public class ServiceAvailability {

    public static final String PACKAGE = "com.google.android.gms";
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_DISABLED = 3;
    private static final ServiceAvailability INSTANCE = new ServiceAvailability();

    public static ServiceAvailability getInstance() {
        return INSTANCE;
    }

    public int checkAvailability(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(PACKAGE, 0).enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public boolean isResolvable(int status) {
        return status == SERVICE_MISSING || status == SERVICE_DISABLED;
    }

    /** Asks to install (or turn on) Play services; yes opens its store page with the request code. */
    public Dialog getErrorDialog(final Activity activity, final int status, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_play_services_missing)
                .setPositiveButton(R.string.text_install, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)), requestCode))
                .setNegativeButton(R.string.text_cancel, null)
                .create();
    }
}
