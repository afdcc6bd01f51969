package util;

import android.content.Context;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import app.util.AppLogger;

/**
 * Formats amounts in a currency given by its code (e.g. "USD").
 */
public class AppHelper {

    private static AppHelper instance;

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    public NumberFormat getCurrencyFormat(String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        try {
            format.setCurrency(Currency.getInstance(currencyCode));
        } catch (IllegalArgumentException | NullPointerException e) {
            // No or unknown code: the locale's currency stays.
            AppLogger.logError(AppHelper.class.getSimpleName(), e);
        }
        return format;
    }
}
