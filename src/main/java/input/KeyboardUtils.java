/*
 * One static helper that asks the system input method service to hide the keyboard for an
 * activity's window.
 */
package input;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of an activity's window.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void hide(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token names the activity's whole window, so no focused view has to be
        // found first; flag 0 sets no extra conditions on hiding.
        manager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
