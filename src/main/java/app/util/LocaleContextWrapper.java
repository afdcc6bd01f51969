/*
 * Sets a language as the default Locale and in the context's resource configuration, including
 * layout direction, then returns the context wrapped in a LocaleContextWrapper.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.jigo.driver.R;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapLocale(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale localeSystem = configuration.locale;
        // Runs only when language is empty. If the system language appears in the language_code
        // array, it is chosen and saved to preferences.
        if (!localeSystem.getLanguage().equals(language) && TextUtils.isEmpty(language)) {
            TypedArray array = context.getResources().obtainTypedArray(R.array.language_code);
            String defaultLanguage = "en";
            for (int i = 0; i < array.length(); i++) {
                if (TextUtils.equals(array.getString(i), localeSystem.getLanguage())) {
                    language = localeSystem.getLanguage();
                    defaultLanguage = language;
                    AppPreferences.getInstance(context).setLanguageCode(language);
                }
            }
            array.recycle();
            // Overwrites language with defaultLanguage, which holds the matched system language,
            // or "en" when nothing matched.
            language = defaultLanguage;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return new LocaleContextWrapper(context);
    }
}
