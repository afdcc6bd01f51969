/*
 * Builds a two-page ViewPager in onCreate: the daily EarningFragment is added first and so sits at
 * page 0, and the WeeklyEarningFragment is added second and sits at page 1. The TabLayout takes
 * its tabs from that adapter. The daily fragment is also kept in a field so that setSelectedDate
 * can pass a date straight to it. onResume registers the screen for provider and connectivity
 * events, which reopen the main drawer or show and hide the GPS and internet dialogs.
 */
package com.jalnoria.eber.driver;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jigo.driver.R;

import java.util.Date;

import app.adapters.TabPagerAdapter;
import app.earning.week.EarningFragment;
import app.earning.week.WeeklyEarningFragment;

/**
 * The provider's earnings on two tabs: the day (page 0) and the week (page 1). A bar tapped on the
 * week tab loads its day on the day tab.
 */
public class EarningActivity extends BaseActivity {

    public ViewPager viewPager;
    /**
     * Set only in onCreate, so setSelectedDate must not run before the activity has been created.
     */
    public EarningFragment dailyEarningFragment;

    /** The day tab's label follows a day picked from the week tab. */
    public void setSelectedDate(Date date) {
        dailyEarningFragment.updateDateLabel(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning);
        setupToolbar();
        setToolbarTitle(getResources().getString(R.string.text_earning));
        dailyEarningFragment = new EarningFragment();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of the addFragment calls fixes each page's index, so this fragment is page 0.
        pagerAdapter.addFragment(dailyEarningFragment, getResources().getString(R.string.text_day));
        pagerAdapter.addFragment(new WeeklyEarningFragment(), getResources().getString(R.string.text_week));
        viewPager = findViewById(R.id.viewPager);
        // The adapter is attached before the TabLayout is bound on the next line, because that
        // binding builds the tabs from the adapter's titles.
        viewPager.setAdapter(pagerAdapter);
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setProviderEventListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onOnline() {
        openMainDrawerOnline();
    }

    @Override
    public void onOffline() {
        openMainDrawerOffline();
    }

    @Override
    public void onGpsStatusChanged(boolean isEnabled) {
        if (isEnabled) {
            dismissGpsDialog();
        } else {
            showGpsDialog();
        }
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {
        if (isConnected) {
            dismissInternetDialog();
        } else {
            showInternetDialog();
        }
    }
}
