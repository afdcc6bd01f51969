/*
 * Shows feature requests in two pager tabs ("all" and "mine"), with a sort header, a toolbar
 * search action and a refresh navigation action. Toolbar clicks go to FeatureRequestsPresenter,
 * which calls back into openSearch or refreshFeatures on this fragment. The sort choice is an
 * index (0 ascending, 1 descending) that is restored from SortPreferences in onCreate and saved
 * again whenever the popup menu changes it. Each new sort order is pushed to the child list
 * fragments, which provideFragment creates lazily and registers in childFragments. onCreate must
 * run before initViews, and initViews builds the adapter before the tabs, header and theme that
 * depend on it.
 */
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
import app.settings.SettingsManager;
import com.instabug.featuresrequest.ui.custom.ToolbarFragment;
import com.instabug.featuresrequest.ui.custom.ToolbarAction;
import com.jigo.driver.R;

import contract.FragmentProvider;
import contract.SortOrderListener;

import myfeatures.MyFeaturesFragment;

import preferences.SortPreferences;

import androidx.appcompat.content.res.AppCompatResources;

import search.SearchFeaturesFragment;

import core.ColorTheme;
import settings.CustomStrings;

import text.TextFormatter;

import util.StringResolver;

import java.util.ArrayList;

/**
 * Fragment that shows the feature requests in tabs and lets the user change their sort order.
 */
@SuppressLint("ERADICATE_FIELD_NOT_INITIALIZED")
public class FeatureRequestsFragment extends ToolbarFragment implements FeatureRequestView, FragmentProvider {

    /**
     * Created in initViews; every page, including the ones refreshTabs reloads, is obtained
     * through it from provideFragment.
     */
    private FeatureRequestsPagerAdapter pagerAdapter;

    /**
     * The tab layout, container and pager are assigned together in setupTabs only when all three
     * views exist; otherwise they stay null and the methods that use them skip their work.
     */
    TabLayout tabLayout;
    private LinearLayout tabContainer;

    private ViewPager viewPager;

    /**
     * Assigned in setupHeader; if it stays null, sort menu clicks are ignored.
     */
    private Button sortButton;

    private AllFeaturesFragment featureListFragment;
    private MyFeaturesFragment myFeaturesFragment;
    /**
     * Children notified by applySortOrder; filled only by provideFragment, so pages not yet
     * created are absent.
     */
    private ArrayList<SortOrderListener> childFragments;
    protected Boolean isSortedAscending = false;
    /**
     * Position of the checked item in the sort menu: 0 is ascending, 1 is descending. The default
     * of 1 is replaced in onCreate.
     */
    private int sortIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the cached child fragments and sort state across activity
        // recreation.
        setRetainInstance(true);
        presenter = new FeatureRequestsPresenter(this);
        childFragments = new ArrayList<>();
        sortIndex = SortPreferences.getSortIndex();
        // Only index 0 means ascending; a stored 1 or any other value gives descending.
        isSortedAscending = sortIndex == 0;
    }

    @Override
    protected void addToolbarActions() {
        // The click is routed through the presenter, which calls back openSearch only while this
        // view is still referenced.
        toolbarActions.add(new ToolbarAction(R.drawable.ic_feature_requests_search, -1,
                new ToolbarAction.Listener() {
                    @Override
                    public void onClick() {
                        if (presenter != null) {
                            ((FeatureRequestsPresenter) presenter).openSearch();
                        }
                    }
                }, ToolbarAction.Type.ICON));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_feature_requests;
    }

    @Override
    protected String getTitle() {
        return StringResolver.resolve(CustomStrings.Key.FEATURES_REQUEST, getString(R.string.feature_requests_title));
    }

    /**
     * Views are looked up into locals and copied to the fields only after the null check, so a
     * partial layout leaves all three fields null.
     */
    private void setupTabs() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.feature_requests_tabs);
        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.feature_requests_tab_container);
        ViewPager viewPager = (ViewPager) findViewById(R.id.feature_requests_pager);

        if (tabLayout != null && tabContainer != null && viewPager != null) {
            //setup the tabs
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.feature_requests_tab_all)));
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.feature_requests_tab_mine)));
            tabLayout.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabContainer.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());

            //setup the pager adapter
            viewPager.setAdapter(pagerAdapter);
            // Two listeners keep pager and tabs in step both ways: swiping selects the matching
            // tab, and tapping a tab moves the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(tab.getPosition());
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });

            this.tabLayout = tabLayout;
            this.tabContainer = tabContainer;
            this.viewPager = viewPager;
        }
    }

    private void applyTabTheme() {
        // Returns early when setupTabs did not find its views.
        if (this.tabContainer == null || tabLayout == null) {
            return;
        }

        // The light theme uses the configured primary color; any other theme overrides the color
        // set in setupTabs with the dark tab color.
        if (SettingsManager.getInstance().getColorTheme() == ColorTheme.InstabugColorThemeLight) {
            tabContainer.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
            tabLayout.setBackgroundColor(SettingsManager.getInstance().getPrimaryColor());
        } else {
            tabContainer.setBackgroundColor(getResources().getColor(R.color.feature_requests_tabs_dark));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.feature_requests_tabs_dark));
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        //prepare the adapter
        pagerAdapter = new FeatureRequestsPagerAdapter(getChildFragmentManager(), this);
        // Order matters: applyTabTheme reads the fields that setupTabs assigns.
        setupTabs();
        setupHeader();
        applyTabTheme();
    }

    private void setupHeader() {
        // Without a context the header is left unbound, so sortButton stays null and sort clicks
        // do nothing.
        if (getContext() == null) {
            return;
        }
        LinearLayout sortContainer = (LinearLayout) findViewById(R.id.feature_requests_sort);
        ImageView sortIcon = (ImageView) findViewById(R.id.feature_requests_sort_icon);
        if (sortIcon != null) {
            Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.ic_feature_requests_sort);

            sortIcon.setImageDrawable(drawable);
        }
        sortButton = (Button) findViewById(R.id.feature_requests_sort_button);

        if (sortContainer != null) {
            // The fragment itself is the click listener; onClick dispatches by view id.
            sortContainer.setOnClickListener(this);
        }

        if (sortButton == null) {
            return;
        }

        // The label reflects the sort order restored in onCreate.
        sortButton.setText(isSortedAscending ? TextFormatter.format(getString(R.string.feature_requests_sort_ascending)) : TextFormatter.format(getString(R.string.feature_requests_sort_descending)));
    }

    @Override
    @SuppressLint("STARVATION")
    public void onClick(View view) {
        // Clicks on the sort container registered in setupHeader open the sort menu.
        if (view.getId() == R.id.feature_requests_sort) {
            // Only the sort container opens the menu; clicks from other views are ignored.
            showSortMenu(view);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showSortMenu(View view) {
        if (getContext() == null) {
            return;
        }

        Context wrapper;
        // The popup is themed to match the color theme, in the same way as the tabs.
        if (SettingsManager.getInstance().getColorTheme() == ColorTheme.InstabugColorThemeLight) {
            wrapper = new ContextThemeWrapper(getContext(), R.style.FeatureRequestsPopupLight);
        } else {
            wrapper = new ContextThemeWrapper(getContext(), R.style.FeatureRequestsPopupDark);
        }
        PopupMenu popup;
        // The constructor that takes a gravity needs API 19, so older devices use default
        // anchoring.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup = new PopupMenu(wrapper, view, Gravity.RIGHT);
        } else {
            popup = new PopupMenu(wrapper, view);
        }
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.feature_requests_sort, popup.getMenu());
        // Relies on the menu listing ascending at position 0 and descending at 1, matching
        // sortIndex; a saved index of 1 checks the descending item.
        popup.getMenu().getItem(sortIndex).setChecked(true);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns false without changing any state when the header never found the button.
                if (sortButton == null) {
                    return false;
                }
                item.setChecked(true);
                int itemId = item.getItemId();

                if (itemId == R.id.feature_requests_sort_ascending) {
                    sortButton.setText(TextFormatter.format(getString(R.string.feature_requests_sort_ascending)));
                    isSortedAscending = true;
                    sortIndex = 0;
                } else if (itemId == R.id.feature_requests_sort_descending) {
                    sortButton.setText(TextFormatter.format(getString(R.string.feature_requests_sort_descending)));
                    isSortedAscending = false;
                    sortIndex = 1;
                } else {
                    // Unknown items are not consumed, and neither the preference nor the children
                    // change.
                    return false;
                }
                // Persisted first so the next onCreate restores it, then pushed to the children
                // already created.
                SortPreferences.setSortIndex(sortIndex);
                applySortOrder(isSortedAscending);
                return true;
            }
        });
        popup.show();
    }

    void applySortOrder(boolean isSortedAscending) {
        // Only fragments already created by provideFragment are here; later ones get the current
        // order through newInstance.
        for (SortOrderListener childFragment : childFragments) {
            childFragment.onSortOrderChanged(isSortedAscending);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is released here; provideFragment and applySortOrder both depend on the list
        // set in onCreate.
        childFragments = null;
    }

    @Override
    public Fragment provideFragment(int tabPosition) {
        Fragment fragment;
        // Position 1 gives the user's own features; 0 and any other position give all features.
        // Each fragment is built once with the current order and registered. For example, a first
        // call with 1 creates MyFeaturesFragment and adds it to childFragments, and a later call
        // returns that same instance.
        switch (tabPosition) {
            case 1:
                if (myFeaturesFragment == null) {
                    myFeaturesFragment = MyFeaturesFragment.newInstance(isSortedAscending);
                    childFragments.add(myFeaturesFragment);
                }
                fragment = myFeaturesFragment;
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
        if (getActivity() == null) {
            return;
        }

        // Added on top of the activity's container with a back stack entry, so back removes the
        // search screen.
        getActivity().
                getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.feature_requests_container, new SearchFeaturesFragment())
                .addToBackStack("search_features")
                .commit();
    }

    @Override
    public void refreshFeatures() {
        // Reached from the refresh toolbar action through the presenter.
        refreshTabs();
    }

    @Override
    protected ToolbarAction getNavigationAction() {
        // The navigation slot holds the refresh action rather than a back action, and its click is
        // routed through the presenter.
        return new ToolbarAction(R.drawable.ic_feature_requests_refresh,
                R.string.feature_requests_refresh,
                new ToolbarAction.Listener() {
                    @Override
                    public void onClick() {
                        if (presenter != null) {
                            ((FeatureRequestsPresenter) presenter).refreshFeatures();
                        }
                    }
                }, ToolbarAction.Type.ICON);
    }

    public void refreshTabs() {
        if (viewPager != null) {
            // Switches to the second tab, "mine".
            viewPager.setCurrentItem(1);
        }
        ((AllFeaturesFragment) pagerAdapter.getItem(0)).reload();
        ((MyFeaturesFragment) pagerAdapter.getItem(1)).reload();
    }
}
