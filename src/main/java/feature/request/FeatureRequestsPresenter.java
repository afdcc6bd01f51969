package feature.request;

import ui.BasePresenter;

public class FeatureRequestsPresenter extends BasePresenter<FeatureRequestView> {

    public FeatureRequestsPresenter(FeatureRequestView view) {
        super(view);
        // The view is held only by the base class's weak reference. The calls below do nothing
        // once it is gone.
    }

    public void openSearch() {
        FeatureRequestView view = viewReference.get();
        if (view != null) {
            view.openSearch();
        }
    }

    public void refreshFeatures() {
        FeatureRequestView view = viewReference.get();
        if (view != null) {
            view.refreshFeatures();
        }
    }
}
