package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.jigo.driver.R;

import java.util.HashMap;

/**
 * Asks for the one more value a card payment step needs, named by the server's required_param
 * ("send_otp" asks for the otp, "send_pin" for the pin, ...). Submit hands on a map with
 * "reference", "required_param" and the value under the name without "send_"; an empty entry is
 * refused in the field. Close and the negative button cancel.
 */
public abstract class RequiredParamDialog extends InputDialog {

    private final String requiredParam;
    private final String reference;

    public RequiredParamDialog(Context context, String requiredParam, String reference,
                               String positiveText, String negativeText) {
        super(context, context.getString(R.string.text_payment_verification), positiveText,
                negativeText, context.getString(R.string.hint_enter_value, valueName(requiredParam)),
                true);
        this.requiredParam = requiredParam;
        this.reference = reference;
    }

    private static String valueName(String requiredParam) {
        return requiredParam.replaceFirst("^send_", "");
    }

    @Override
    public void onCloseClick() {
        onCancel();
    }

    @Override
    public void onNegativeClick() {
        onCancel();
    }

    @Override
    public void onPositiveClick(EditText input) {
        String value = input.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            input.setError(input.getHint());
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("reference", reference);
        params.put("required_param", requiredParam);
        params.put(valueName(requiredParam), value);
        onSubmit(params);
    }

    public abstract void onCancel();

    public abstract void onSubmit(HashMap<String, Object> params);
}
