package com.jalnoria.eber.driver.components;

import android.content.Context;

import com.jigo.driver.R;

/**
 * Tells why the app needs the location before the permission is asked; its one button goes on to
 * the request.
 */
public abstract class GpsDialog extends ConfirmDialog {

    public GpsDialog(Context context) {
        super(context, context.getString(R.string.text_location_access),
                context.getString(R.string.msg_location_access_reason),
                context.getString(R.string.text_continue), "");
    }

    @Override
    public void onNegativeClick() {
    }
}
