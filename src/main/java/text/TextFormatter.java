package text;

import android.text.Html;

/**
 * Turns a label's simple HTML markup (bold, italics, line breaks) into styled text.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static CharSequence format(String text) {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
    }
}
