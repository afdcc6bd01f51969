/*
 * Pager of two feature pages whose fragments come from a FragmentProvider; titles are fixed
 * strings.
 */
package feature.request;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import contract.FragmentProvider;

/**
 * Adapter for the pager of the features and the user's own features
 */
public class FeatureRequestsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Decides which fragment backs each position; FeatureRequestsFragment returns cached
     * instances.
     */
    FragmentProvider owner;

    public FeatureRequestsPagerAdapter(FragmentManager fm, FragmentProvider owner) {
        super(fm);

        this.owner = owner;
    }

    @Override
    public Fragment getItem(int position) {
        return owner.provideFragment(position);
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two tabs and the positions provideFragment serves.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        // Positions other than 0 and 1 get an empty title.
        switch (position) {
            case 0:
                title = "Features";
                break;
            case 1:
                title = "My features";
                break;
            default:
                title = "";
        }
        return title;
    }
}
