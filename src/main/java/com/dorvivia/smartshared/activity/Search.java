/*
 * Shows search results for a query passed in the launching intent as a row of swipeable tabs: two
 * sorted result tabs, then one tab per category read from resources. onCreate checks the network
 * first, then the query, then the stored OAuth token and secret. If any check fails, an info
 * message replaces the results and the tabs are never built. setupTabs fills three lists in step:
 * fragments backs the pager in tab order, while sortedFragments and categoryFragments let the tab
 * listener find a fragment by tab position and start its search.
 */
package com.dorvivia.smartshared.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.TabPagerAdapter;
import com.dorvivia.smartshared.filebrowser.CategoryFragment;
import com.dorvivia.smartshared.filebrowser.SortedFragment;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.TokenUpdater;

import java.util.ArrayList;

public class Search extends BaseActivity {
    private Resources resources;
    private LinearLayout infoLayout;
    private TextView infoText;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Pager pages in the same order as the tabs, so index i here is always tab i.
     */
    private ArrayList<Fragment> fragments;
    private String query;
    /**
     * Holds the Relevance and Latest fragments at indexes 0 and 1, matching tab positions 0 and 1.
     */
    private ArrayList<SortedFragment> sortedFragments;
    /**
     * Category fragments in resource order; tab position p maps to index p - 2 here.
     */
    private ArrayList<CategoryFragment> categoryFragments;

    /**
     * The list and the tab strip are appended together so page index and tab index stay equal;
     * adding to one without the other would make the listener start the wrong fragment.
     */
    private void addTab(Fragment fragment, String title) {
        fragments.add(fragment);
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    /**
     * The info panel replaces the results view, so pager and tabs are hidden at the same time.
     */
    private void showInfo(String txt) {
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(txt);
        hideResults();
    }

    /**
     * Needs query set and the three lists created, both done in onCreate before this call; each
     * tab gets its own Bundle carrying the query and its tab position.
     */
    private void setupTabs() {
        Bundle dataBundle = new Bundle();
        dataBundle.putString("query", query);
        // An empty suffix leaves the default relevance order, while the Latest tab below appends a
        // date sort parameter.
        dataBundle.putString("sortType", "");
        dataBundle.putInt("position", 0);

        SortedFragment fragment1 = new SortedFragment();
        fragment1.setArguments(dataBundle);

        String tab1Title = "Relevance";
        addTab(fragment1, tab1Title);
        sortedFragments.add(fragment1);

        Bundle dataBundle2 = new Bundle();
        dataBundle2.putString("query", query);
        dataBundle2.putString("sortType", "&sort=date");
        dataBundle2.putInt("position", 1);

        SortedFragment fragment2 = new SortedFragment();
        fragment2.setArguments(dataBundle2);

        String tab2Title = "Latest";
        addTab(fragment2, tab2Title);
        sortedFragments.add(fragment2);

        // Both arrays are read by the same index, so categoryid needs at least as many entries as
        // categoryname or categoryID[i] throws.
        String[] categoryName = resources.getStringArray(R.array.categoryname);
        int[] categoryID = resources.getIntArray(R.array.categoryid);

        for (int i = 0; i < categoryName.length; i++) {
            Bundle dataBundlex = new Bundle();
            dataBundlex.putString("query", query);
            dataBundlex.putInt("categoryid", categoryID[i]);
            // Offset by two because the sorted tabs hold positions 0 and 1; for example the third
            // category (i = 2) sits at tab position 4.
            dataBundlex.putInt("position", i+2);

            CategoryFragment fragmentx = new CategoryFragment();
            fragmentx.setArguments(dataBundlex);

            String tabxTitle = categoryName[i];
            addTab(fragmentx, tabxTitle);
            categoryFragments.add(fragmentx);
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabPagerAdapter);
        // Swipes move the tab indicator through this listener, while tab taps move the pager
        // through setCurrentItem in the listener below.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Data loads only when a tab is selected. A page reached by swiping alone gets no
                // startSearch call from this code.
                viewPager.setCurrentItem(tab.getPosition());
                // the first two tabs are the sorted results, the rest are categories
                if(tab.getPosition()==0 || tab.getPosition()==1) {
                    sortedFragments.get(tab.getPosition()).startSearch();
                }else {
                    // Example: tab position 3 starts categoryFragments.get(1), the second
                    // category.
                    categoryFragments.get(tab.getPosition()-2).startSearch();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void hideResults() {
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);

        resources = getResources();

        AppHelper appHelper = new AppHelper(this);
        AppPreferences settings = new AppPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.search_title));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout noInternet = findViewById(R.id.noinet);
        infoLayout = findViewById(R.id.info);
        infoText = findViewById(R.id.textinfo);
        LinearLayout bannerLayout = findViewById(R.id.adView);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        fragments = new ArrayList<>();
        sortedFragments = new ArrayList<>();
        categoryFragments = new ArrayList<>();

        // Offline, only the no-internet panel is shown and the query is never read.
        if (!appHelper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
        } else {

            // Banner and interstitial are set up only when the shared ad helper from MainActivity
            // exists.
            AdHelper adHelper = MainActivity.adManager;
            if (adHelper != null) {
                adHelper.addBanner(bannerLayout);
                adHelper.initAdSession();
                adHelper.loadInterstitial();
                adHelper.showInterstitial();
            }

            Intent intent = getIntent();
            if (intent != null) {
                query = intent.getStringExtra("query");
                // A missing or empty query stops here instead of building tabs that would search
                // for null.
                if (query == null || query.isEmpty()) {
                    showInfo(resources.getString(R.string.general_error,"query null or empty"));
                } else {
                    String oauthToken = settings.getOauthToken();
                    String oauthTokenSecret = settings.getOauthTokenSecret();

                    // Both token and secret must be non-empty before results load; otherwise a
                    // TokenUpdater is created and an error is shown in place of the tabs.
                    if (oauthToken == null || oauthToken.isEmpty() || oauthTokenSecret == null || oauthTokenSecret.isEmpty()) {
                        TokenUpdater tokenUpdater = new TokenUpdater(this, true);
                        showInfo(resources.getString(R.string.general_error,"token null or empty"));

                    } else {

                        // The title is replaced by the search_title_update string formatted with
                        // the query.
                        toolbar.setTitle(resources.getString(R.string.search_title_update,query));
                        setupTabs();

                    }

                }
            } else {
                showInfo(resources.getString(R.string.general_error,"Intent null"));
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar home arrow closes the screen, the same as back.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
