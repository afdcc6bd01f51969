/*
 * Contract the presenter uses to refresh feature lists or open search.
 */
package feature.request;

import androidx.fragment.app.Fragment;

import ui.BaseView;

interface FeatureRequestView extends BaseView<Fragment> {
    void refreshFeatures();

    void openSearch();
}
