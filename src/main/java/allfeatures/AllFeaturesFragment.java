package allfeatures;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.network.Request;
import com.instabug.library.networkv2.NetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.jigo.driver.R;
import contract.SortOrderListener;
import logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The feature requests tab: every request from the SDK's server, ordered by votes in the chosen
 * direction.
 */
public class AllFeaturesFragment extends Fragment implements SortOrderListener {

    private static final String ASCENDING = "ascending";
    private final List<JSONObject> features = new ArrayList<>();
    private boolean ascending;
    protected ArrayAdapter<String> adapter;

    public static AllFeaturesFragment newInstance(boolean ascending) {
        return withOrder(new AllFeaturesFragment(), ascending);
    }

    protected static <T extends AllFeaturesFragment> T withOrder(T fragment, boolean ascending) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(ASCENDING, ascending);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** The creator whose requests this tab lists, or null for all. */
    protected String ownerEmail() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ascending = getArguments() != null && getArguments().getBoolean(ASCENDING);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        list.setAdapter(adapter);
        reload();
        return list;
    }

    @Override
    public void onSortOrderChanged(boolean ascending) {
        this.ascending = ascending;
        show();
    }

    /** Fetches the requests again; the list shows them when the answer arrives. */
    public void reload() {
        Request request = new Request.Builder().endpoint("/feature-requests").method("GET").build();
        Handler main = new Handler(Looper.getMainLooper());
        new NetworkManager().doRequest(request, new Request.Callbacks<RequestResponse, Throwable>() {
            @Override
            public void onSucceeded(RequestResponse response) {
                main.post(() -> read(response));
            }

            @Override
            public void onFailed(Throwable error) {
                Logger.logError("AllFeaturesFragment", "Feature requests not loaded", error);
            }
        });
    }

    private void read(RequestResponse response) {
        try {
            JSONArray items = new JSONObject((String) response.getResponseBody()).getJSONArray("feature_requests");
            features.clear();
            String owner = ownerEmail();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (owner == null || owner.equals(item.optString("creator_email"))) {
                    features.add(item);
                }
            }
            show();
        } catch (Exception e) {
            Logger.logError("AllFeaturesFragment", "Feature requests not read", e);
        }
    }

    private void show() {
        features.sort(Comparator.comparingInt(item -> ascending ? item.optInt("votes") : -item.optInt("votes")));
        if (adapter == null || getContext() == null) {
            return;
        }
        adapter.clear();
        for (JSONObject item : features) {
            adapter.add(getString(R.string.feature_requests_item, item.optString("title"), item.optInt("votes")));
        }
    }
}
