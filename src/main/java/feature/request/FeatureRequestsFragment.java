package feature.request;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import allfeatures.AllFeaturesFragment;

import com.google.android.material.tabs.TabLayout;
import com.instabug.featuresrequest.c_2;
import com.instabug.featuresrequest.e_2;
import com.instabug.featuresrequest.f_2;
import com.instabug.featuresrequest.h_2;
import com.instabug.featuresrequest.j_2;
import com.instabug.featuresrequest.k_2;
import com.instabug.featuresrequest.ui.custom.g_2;
import com.instabug.featuresrequest.ui.custom.l_2;

import contract.FragmentProvider;
import contract.SortOrderListener;

import myfeatures.MyFeaturesFragment;

import preferences.SortPreferences;

import res.DrawableLoader;

import search.SearchFeaturesFragment;

import settings.ColorTheme;
import settings.CustomStrings;
import settings.ThemeSettings;

import text.TextFormatter;

import util.StringResolver;

import java.util.ArrayList;

/**
 * Fragment that shows the feature requests in tabs and lets the user change their sort order.
 */
@SuppressLint("ERADICATE_FIELD_NOT_INITIALIZED")
public class FeatureRequestsFragment extends g_2 implements FeatureRequestView, FragmentProvider {

    private FeatureRequestsPagerAdapter pagerAdapter;

    TabLayout tabLayout;
    private LinearLayout tabContainer;

    private ViewPager viewPager;

    private Button filterButton;

    private AllFeaturesFragment featureListFragment;
    private MyFeaturesFragment topFeaturesFragment;
    /**
     * Child tabs to notify when the sort order changes. provideFragment fills this lazily and adds
     * each child once.
     */
    private ArrayList<SortOrderListener> childFragments;
    /**
     * Kept in step with sortIndex: true exactly when sortIndex is 0.
     */
    protected Boolean isSortedAscending = false;
    /**
     * 1 (descending) until onCreate reads the stored value.
     */
    private int sortIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its presenter, children and listener list, across
        // configuration changes.
        setRetainInstance(true);
        c = new FeatureRequestsPresenter(this);
        childFragments = new ArrayList<>();
        // The stored index 0 means ascending and 1 descending. The same number is also the
        // position of the checked sort menu item.
        sortIndex = SortPreferences.getSortIndex();
        isSortedAscending = sortIndex == 0;
    }

    @Override
    protected void v() {
        x.add(new l_2(e_2.f, -1,
                new l_2.a_2() {
                    @Override
                    public void a() {
                        if (c != null) {
                            ((FeatureRequestsPresenter) c).openSearch();
                        }
                    }
                }, l_2.b_2.ICON));
    }

    @Override
    protected int j1() {
        return com.instabug.featuresrequest.g_2.e;
    }

    @Override
    protected String k1() {
        return StringResolver.resolve(CustomStrings.Key.FEATURES_REQUEST, v(j_2.K));
    }

    /**
     * Views are looked up into locals. The fields are set only when all three exist, so later code
     * must check them for null.
     */
    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) a1(f_2.y0);
        LinearLayout tabContainer = (LinearLayout) a1(f_2.z0);
        ViewPager viewPager = (ViewPager) a1(f_2.o0);

        if (tabLayout != null && tabContainer != null && viewPager != null) {
            //setup the tabs
            tabLayout.d(tabLayout.newTab().s(v(j_2.C)));
            // Tab order must match the adapter: the first tab is position 0 and the second is
            // position 1.
            tabLayout.d(tabLayout.newTab().s(v(j_2.D)));
            tabLayout.setBackgroundColor(ThemeSettings.getPrimaryColor());
            tabLayout.setTabMode(0);
            tabContainer.setBackgroundColor(ThemeSettings.getPrimaryColor());

            //setup the pager adapter
            viewPager.setAdapter(pagerAdapter);
            // Swiping the pager moves the tabs, and the tab listener below moves the pager the
            // other way.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.c(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
                @Override
                public void a(TabLayout.Tab tab) {

                }

                @Override
                public void b(TabLayout.Tab tab) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(tab.h());
                    }
                }

                @Override
                public void c(TabLayout.Tab tab) {

                }
            });

            this.tabLayout = tabLayout;
            this.tabContainer = tabContainer;
            this.viewPager = viewPager;
        }
    }

    /**
     * Does nothing unless setupTabs stored the views. The light theme uses the primary color, and
     * any other theme uses a fixed color resource.
     */
    private void applyTabTheme() {
        TabLayout tabLayout = this.tabLayout;
        if (this.tabContainer == null || tabLayout == null) {
            return;
        }

        if (ThemeSettings.getTheme() == ColorTheme.InstabugColorThemeLight) {
            tabContainer.setBackgroundColor(ThemeSettings.getPrimaryColor());
            tabLayout.setBackgroundColor(ThemeSettings.getPrimaryColor());
        } else {
            tabContainer.setBackgroundColor(getResources().getColor(c_2.k));
            tabLayout.setBackgroundColor(getResources().getColor(c_2.k));
        }
        this.tabLayout = tabLayout;
    }

    @Override
    protected void o1(View rootView, Bundle savedInstanceState) {
        //prepare the adapter
        pagerAdapter = new FeatureRequestsPagerAdapter(getChildFragmentManager(), this);
        // Must run after the adapter is created, because setupTabs hands it to the pager.
        setupTabs();
        setupHeader();
        // Runs last, so its colors replace the primary color that setupTabs applied.
        applyTabTheme();
    }

    private void setupHeader() {
        if (getContext() == null) {
            return;
        }
        LinearLayout searchContainer = (LinearLayout) a1(f_2.w0);
        ImageView searchIcon = (ImageView) a1(f_2.K);
        if (searchIcon != null) {
            Drawable drawable = DrawableLoader.getDrawable(getContext(), e_2.h);

            searchIcon.setImageDrawable(drawable);
        }
        filterButton = (Button) a1(f_2.b);

        if (searchContainer != null) {
            searchContainer.setOnClickListener(this);
        }

        if (filterButton == null) {
            return;
        }

        // The label shows the sort order restored in onCreate.
        filterButton.setText(isSortedAscending ? TextFormatter.format(v(j_2.N)) : TextFormatter.format(v(j_2.M)));
    }

    @Override
    @SuppressLint("STARVATION")
    public void onClick(View view) {
        // Clicks on the search container registered in setupHeader open the sort menu.
        if (view.getId() == f_2.w0) {
            showSortMenu(view);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showSortMenu(View view) {
        if (getContext() == null) {
            return;
        }

        Context wrapper;
        if (ThemeSettings.getTheme() == ColorTheme.InstabugColorThemeLight) {
            wrapper = new ContextThemeWrapper(getContext(), k_2.d);
        } else {
            wrapper = new ContextThemeWrapper(getContext(), k_2.c);
        }
        PopupMenu popup;
        // The gravity constructor needs API 19. Older devices get the default placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup = new PopupMenu(wrapper, view, Gravity.RIGHT);
        } else {
            popup = new PopupMenu(wrapper, view);
        }
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(h_2.a, popup.getMenu());
        // Assumes the menu lists ascending at position 0 and descending at position 1, matching
        // sortIndex.
        popup.getMenu().getItem(sortIndex).setChecked(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns false, leaving the click unhandled and the sort order unchanged, when
                // there is no button.
                if (filterButton == null) {
                    return false;
                }
                item.setChecked(true);
                int itemId = item.getItemId();

                if (itemId == f_2.v0) {
                    filterButton.setText(TextFormatter.format(v(j_2.N)));
                    isSortedAscending = true;
                    sortIndex = 0;
                } else if (itemId == f_2.u0) {
                    filterButton.setText(TextFormatter.format(v(j_2.M)));
                    isSortedAscending = false;
                    sortIndex = 1;
                } else {
                    // Unknown items change nothing and are not saved.
                    return false;
                }
                // Saved so that the next onCreate restores this order.
                SortPreferences.setSortIndex(sortIndex);
                applySortOrder(isSortedAscending);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Only children created so far are told. Children created later get isSortedAscending from
     * provideFragment.
     */
    void applySortOrder(boolean isSortedAscending) {
        for (SortOrderListener childFragment : childFragments) {
            childFragment.onSortOrderChanged(isSortedAscending);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        childFragments = null;
    }

    @Override
    public Fragment provideFragment(int tabPosition) {
        Fragment fragment;
        // Position 1 is the user's own features, and any other position is the full list. Each
        // child is created once and returned again on later calls.
        switch (tabPosition) {
            case 1:
                if (topFeaturesFragment == null) {
                    topFeaturesFragment = MyFeaturesFragment.newInstance(isSortedAscending);
                    childFragments.add(topFeaturesFragment);
                }
                fragment = topFeaturesFragment;
                break;
            default:
                if (featureListFragment == null) {
                    featureListFragment = AllFeaturesFragment.newInstance(isSortedAscending);
                    childFragments.add(featureListFragment);
                }
                fragment = featureListFragment;
                break;
        }
        return fragment;
    }

    @Override
    public void openSearch() {
        // Does nothing once the fragment has no activity.
        if (getActivity_2() == null) {
            return;
        }

        getActivity_2().
                getSupportFragmentManager()
                .m()
                .b(f_2.b0, new SearchFeaturesFragment())
                .h("search_features")
                .j();
    }

    @Override
    public void refreshFeatures() {
        A0();
    }

    @Override
    protected l_2 l1() {
        return new l_2(e_2.c,
                j_2.b,
                new l_2.a_2() {
                    @Override
                    public void a() {
                        if (c != null) {
                            ((FeatureRequestsPresenter) c).refreshFeatures();
                        }
                    }
                }, l_2.b_2.ICON);
    }

    /**
     * Selects the second tab, then reloads both children. The casts depend on provideFragment
     * returning the full list at 0 and the user's features at 1.
     */
    public void refreshTabs() {
        if (viewPager != null) {
            viewPager.setCurrentItem(1);
        }
        ((AllFeaturesFragment) pagerAdapter.a(0)).reload();
        ((MyFeaturesFragment) pagerAdapter.a(1)).reload();
    }
}
