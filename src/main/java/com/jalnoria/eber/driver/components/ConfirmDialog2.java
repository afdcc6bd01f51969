package com.jalnoria.eber.driver.components;

import android.content.Context;

/**
 * A message with two buttons and no title. The first label is the negative button, the second the
 * positive one.
 */
public abstract class ConfirmDialog2 extends ConfirmDialog {

    public ConfirmDialog2(Context context, CharSequence message, String negativeText,
                          String positiveText) {
        super(context, "", message, positiveText, negativeText);
    }
}
