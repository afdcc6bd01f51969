package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.jigo.driver.R;

/**
 * Asks for the one-time codes sent to the user: the e-mail code field shows when isEmailOtp is
 * set, the SMS code field when isSmsOtp is. Verify hands both fields to the caller, Resend asks
 * for new codes, Close dismisses and then calls back.
 */
public abstract class OtpVerifyDialog extends AppCompatDialog {

    private final PinView emailPin;
    private final PinView smsPin;
    private final TextView messageView;
    private final String phone;

    public OtpVerifyDialog(Context context, boolean isEmailOtp, boolean isSmsOtp,
                           String countryPhoneCode, String phone) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_otp_verify);
        setCancelable(false);
        this.phone = countryPhoneCode + phone;
        emailPin = findViewById(R.id.etEmailOtp);
        emailPin.setVisibility(isEmailOtp ? View.VISIBLE : View.GONE);
        smsPin = findViewById(R.id.etSmsOtp);
        smsPin.setVisibility(isSmsOtp ? View.VISIBLE : View.GONE);
        messageView = findViewById(R.id.tvOtpMessage);
        messageView.setText(context.getString(R.string.msg_otp_sent, this.phone));
        findViewById(R.id.btnOtpVerify).setOnClickListener(v -> onVerifyClick(emailPin, smsPin));
        findViewById(R.id.btnOtpResend).setOnClickListener(v -> onResendClick());
        findViewById(R.id.btnDialogClose).setOnClickListener(v -> {
            dismiss();
            onCloseClick();
        });
    }

    /** The caller sent new codes while this dialog shows: the old entries are cleared. */
    public void onOtpResent() {
        emailPin.setText("");
        smsPin.setText("");
        messageView.setText(getContext().getString(R.string.msg_otp_resent, phone));
    }

    public abstract void onCloseClick();

    public abstract void onVerifyClick(PinView emailPin, PinView smsPin);

    public abstract void onResendClick();
}
