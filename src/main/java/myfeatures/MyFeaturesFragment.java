package myfeatures;

import allfeatures.AllFeaturesFragment;
import app.user.UserManager;

/**
 * The "my features" tab: the requests that the identified user made.
 */
public class MyFeaturesFragment extends AllFeaturesFragment {

    public static MyFeaturesFragment newInstance(boolean ascending) {
        return withOrder(new MyFeaturesFragment(), ascending);
    }

    @Override
    protected String ownerEmail() {
        String email = UserManager.getUserEmail();
        return email == null ? "" : email;
    }
}
