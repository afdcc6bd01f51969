/*
 * OK only calls onOk and leaves dismissing to the subclass. Back cannot close the dialog, because
 * ConfirmDialog makes it non-cancellable.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;

import com.jigo.driver.R;

/**
 * An error message with one OK button.
 */
public abstract class ErrorDialog extends ConfirmDialog {

    public ErrorDialog(Context context, String message) {
        // The empty fourth label hides the negative button.
        super(context, context.getString(R.string.text_error), message,
                context.getString(R.string.text_ok), "");
    }

    @Override
    public void onPositiveClick() {
        onOk();
    }

    @Override
    public void onNegativeClick() {
    }

    public abstract void onOk();
}
