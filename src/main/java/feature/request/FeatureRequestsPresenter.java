package feature.request;

import ui.BasePresenter;

public class FeatureRequestsPresenter extends BasePresenter<FeatureRequestView> {

    private final FeatureRequestView view;

    public FeatureRequestsPresenter(FeatureRequestView view) {
        super(view);
        // Takes the view back from the base class's reference. The calls below do nothing when it
        // is null.
        this.view = viewReference.get();
    }

    public void openSearch() {
        if (view != null) {
            view.openSearch();
        }
    }

    public void refreshFeatures() {
        if (view != null) {
            view.refreshFeatures();
        }
    }
}
