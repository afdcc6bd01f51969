/*
 * Stand-in for the feedback SDK's feature requests screen (outside code, not served): it shows
 * FeatureRequestsFragment in its container, where the search is added on top.
 */
package com.instabug.featuresrequest.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.jigo.driver.R;

import feature.request.FeatureRequestsFragment;

public class FeaturesRequestActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.feature_requests_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.feature_requests_container, new FeatureRequestsFragment()).commit();
        }
    }
}
