package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.text.InputType;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.jigo.driver.R;

/**
 * A title, one text field and two buttons, plus a close button. isTextInput true shows what is
 * typed (an e-mail, an amount); false hides it as a password. Close dismisses the dialog and then
 * calls back; the other buttons only call back, so the caller can keep the dialog up after a bad
 * entry.
 */
public abstract class InputDialog extends AppCompatDialog {

    private final String title;
    private final String positiveText;
    private final String negativeText;
    private final String hint;
    private final boolean isTextInput;
    private EditText inputView;

    public InputDialog(Context context, String title, String positiveText, String negativeText,
                       String hint, boolean isTextInput) {
        super(context);
        this.title = title;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.hint = hint;
        this.isTextInput = isTextInput;
        initDialog();
    }

    /** Builds the views; the constructor does it, and a later call leaves them as they are. */
    public void initDialog() {
        if (inputView != null) {
            return;
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input);
        setCancelable(false);
        ConfirmDialog.showText(findViewById(R.id.tvDialogTitle), title);
        inputView = findViewById(R.id.etDialogInput);
        inputView.setHint(hint);
        inputView.setInputType(isTextInput ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button positiveButton = findViewById(R.id.btnDialogPositive);
        ConfirmDialog.showText(positiveButton, positiveText);
        positiveButton.setOnClickListener(v -> onPositiveClick(inputView));
        Button negativeButton = findViewById(R.id.btnDialogNegative);
        ConfirmDialog.showText(negativeButton, negativeText);
        negativeButton.setOnClickListener(v -> onNegativeClick());
        findViewById(R.id.btnDialogClose).setOnClickListener(v -> {
            dismiss();
            onCloseClick();
        });
    }

    public abstract void onCloseClick();

    public abstract void onNegativeClick();

    public abstract void onPositiveClick(EditText input);
}
