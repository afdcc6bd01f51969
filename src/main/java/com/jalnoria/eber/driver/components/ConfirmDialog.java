package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.jigo.driver.R;

/**
 * A title, a message and two buttons: the third constructor argument labels the positive button,
 * the fourth the negative one, and an empty label hides its button. A tap only calls back; the
 * caller dismisses, so a prompt that opens the settings stays up until the state it asks for
 * changes. It can't be cancelled with Back.
 */
public abstract class ConfirmDialog extends AppCompatDialog {

    public final Button negativeButton;

    public ConfirmDialog(Context context, String title, CharSequence message, String positiveText,
                         String negativeText) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        setCancelable(false);
        showText(findViewById(R.id.tvDialogTitle), title);
        showText(findViewById(R.id.tvDialogMessage), message);
        Button positiveButton = findViewById(R.id.btnDialogPositive);
        showText(positiveButton, positiveText);
        positiveButton.setOnClickListener(v -> onPositiveClick());
        negativeButton = findViewById(R.id.btnDialogNegative);
        showText(negativeButton, negativeText);
        negativeButton.setOnClickListener(v -> onNegativeClick());
    }

    /** Sets the text, and hides the view when there is none. */
    static void showText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public abstract void onPositiveClick();

    public abstract void onNegativeClick();
}
