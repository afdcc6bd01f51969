/*
 * Each check returns at its first failure: an empty value first, then a format or length rule. A
 * failed Validator carries a localized message, and a passing one carries a null message.
 */
package util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.jalnoria.eber.driver.models.validations.Validator;
import com.jigo.driver.R;

/**
 * Checks of the sign-in and profile inputs; each gives a Validator with the message to show.
 */
public class ValidationUtils {

    /**
     * Also passed into msg_password_length, so "abcde" (5 characters) fails with a message naming
     * 6, and "abcdef" passes.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    public static Validator validateEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            return new Validator(false, context.getString(R.string.msg_enter_email));
        }
        // The whole string must match Android's Patterns.EMAIL_ADDRESS, so surrounding spaces
        // fail.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return new Validator(false, context.getString(R.string.msg_enter_valid_email));
        }
        return new Validator(true, null);
    }

    public static Validator validatePassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            return new Validator(false, context.getString(R.string.msg_enter_password));
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return new Validator(false, context.getString(R.string.msg_password_length, MIN_PASSWORD_LENGTH));
        }
        return new Validator(true, null);
    }
}
