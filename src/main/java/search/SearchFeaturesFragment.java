/*
 * Puts a query field above the parent fragment's list in a vertical layout. On each text change,
 * the whole query goes to the parent's adapter filter.
 */
package search;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import allfeatures.AllFeaturesFragment;
import com.jigo.driver.R;

/**
 * Search over all the feature requests: the list keeps the titles that have a word starting with
 * the typed text.
 */
public class SearchFeaturesFragment extends AllFeaturesFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Being clickable, the white root consumes touches on its empty space so they don't reach
        // a view behind it.
        root.setClickable(true);
        EditText query = new EditText(getContext());
        // A view with an id has its state, here the typed text, saved and restored by the
        // framework.
        query.setId(R.id.feature_requests_search_query);
        query.setHint(R.string.feature_requests_search_hint);
        root.addView(query);
        // The parent's view is built with the new layout as its container and added below the
        // query field.
        root.addView(super.onCreateView(inflater, root, savedInstanceState));
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs off the main thread and publishes its result later; a newer
                // request replaces one still pending.
                adapter.getFilter().filter(s);
            }
        });
        return root;
    }
}
