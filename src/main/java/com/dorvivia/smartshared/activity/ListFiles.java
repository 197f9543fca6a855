package com.dorvivia.smartshared.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.FilePagerAdapter;
import com.dorvivia.smartshared.filebrowser.FileListFragment;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AppHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.Strings;

/**
 * Files of one category ("contentType" "category" with int "catId") or one file type
 * ("contentType" "filetype" with "filetype"), as tabs: newest first and most downloaded.
 */
public class ListFiles extends BaseActivity {
    /**
     * Sort orders sent as files.json's sort parameter, in tab order.
     */
    private static final String[] SORT_ORDERS = {"date", "downloads"};

    private Resources resources;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LinearLayout infoLayout;
    private TextView infoText;
    /**
     * Pages in tab order, so index i here is tab i.
     */
    private ArrayList<FileListFragment> fragments;

    /**
     * Replaces the tabs and the pager with the message.
     */
    private void showInfo(String txt) {
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(txt);
        viewPager.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * One FileListFragment per sort order, with the arguments it reads; only position 0 loads by
     * itself, the others load when their tab is selected.
     */
    private void setupTabs(String contentType, int catId, String fileType) {
        // Must match SORT_ORDERS in order and count, because index i picks both the title and the
        // sort order.
        String[] tabTitles = {resources.getString(R.string.listfiles_tab_date), resources.getString(R.string.listfiles_tab_downloads)};
        for (int i = 0; i < SORT_ORDERS.length; i++) {
            Bundle dataBundle = new Bundle();
            dataBundle.putString("contentType", contentType);
            dataBundle.putInt("catId", catId);
            dataBundle.putString("filetype", fileType);
            dataBundle.putString("sortOrder", SORT_ORDERS[i]);
            // The fragment uses this tab index to decide whether it loads on its own.
            dataBundle.putInt("position", i);

            FileListFragment fragment = new FileListFragment();
            fragment.setArguments(dataBundle);
            fragments.add(fragment);
            // Tabs are added in the same loop as the fragments, so tab i always belongs to
            // fragments.get(i), as onTabSelected relies on.
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]));
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager.setAdapter(new FilePagerAdapter(getSupportFragmentManager(), fragments));
        // Keeps the tab in step with the pager on swipe; the tab listener below handles the other
        // direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Swiping reaches here too, because the page listener above selects the tab, so a
                // swiped-to page also loads.
                fragments.get(tab.getPosition()).loadIfNeeded();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_files);

        resources = getResources();
        AppHelper appHelper = new AppHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.categorylist_title));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        LinearLayout noInternet = (LinearLayout) findViewById(R.id.noinet);
        infoLayout = (LinearLayout) findViewById(R.id.info);
        infoText = (TextView) findViewById(R.id.textinfo);
        LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.adView);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        fragments = new ArrayList<>();

        // Offline, no tabs are built and fragments stays empty.
        if (!appHelper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            // The helper is null until MainActivity's onCreate has run, and ads are then skipped.
            AdHelper adHelper = MainActivity.adManager;
            if (adHelper != null) {
                adHelper.addBanner(bannerLayout);
                adHelper.loadInterstitial();
                adHelper.initAdSession();
                adHelper.showInterstitial();
            }

            Intent intent = getIntent();
            if (intent != null) {
                String contentType = intent.getStringExtra("contentType");
                // A missing "catId" becomes 0.
                int catId = intent.getIntExtra("catId", 0);
                String fileType = intent.getStringExtra("filetype");

                // The title names the category (looked up by id) or the file type.
                String title = fileType;
                // The comparison ignores case; a null contentType matches nothing and keeps the
                // file type as the title.
                if (Strings.CI.equals(contentType, "category")) {
                    String[] categoryName = resources.getStringArray(R.array.categoryname);
                    int[] categoryID = resources.getIntArray(R.array.categoryid);
                    // categoryname and categoryid are parallel arrays, so categoryid needs at
                    // least as many entries. The last matching id wins. If no id matches, the file
                    // type stays the title.
                    for (int i = 0; i < categoryName.length; i++) {
                        if (categoryID[i] == catId) {
                            title = categoryName[i];
                        }
                    }
                }
                toolbar.setTitle(resources.getString(R.string.listfiles_title, title));

                setupTabs(contentType, catId, fileType);
            } else {
                // Without an intent there is nothing to list, so only the message shows.
                showInfo(resources.getString(R.string.general_error, "Intent null"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
