/*
 * The OK tap only calls onClickOk and leaves dismissing to the caller, because ConfirmDialog never
 * closes itself on a tap.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;

import com.jigo.driver.R;

/**
 * A notice about a call, with one OK button.
 */
public abstract class CallDialog extends ConfirmDialog {

    public CallDialog(Context context, String message) {
        // The empty title and negative label hide both, leaving only the message and OK.
        super(context, "", message, context.getString(R.string.text_ok), "");
    }

    @Override
    public void onPositiveClick() {
        onClickOk();
    }

    @Override
    public void onNegativeClick() {
    }

    public abstract void onClickOk();
}
