/*
 * Shows a vertical list of categories, or of file types, under a toolbar that closes the screen on
 * back or home. onCreate reads four parallel resource arrays: names, ids, file types and icons. It
 * passes them to CategoryAdapter along with the content kind taken from the launching intent.
 * Offline, only the no-internet panel shows and no adapter is set. Online, the shared ad manager
 * from MainActivity, when present, gets a banner and an interstitial before the list is filled.
 */
package com.dorvivia.smartshared.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.CategoryAdapter;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AppHelper;

import org.apache.commons.lang3.Strings;

/*category list selection*/
public class CategoryList extends BaseActivity {

    /**
     * Back only finishes this activity, and super is not called.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.category_list);

        Resources resources = getResources();

        /*initialize the main toolbar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.categorylist_title));
        setSupportActionBar(toolbar);

        // The support action bar exists only after setSupportActionBar, so it is fetched
        // afterwards and null-checked before the up arrow is enabled.
        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        /*initialize my apphelper*/
        AppHelper helper = new AppHelper(this);

        /*initialize layout*/
        LinearLayout noInternet = (LinearLayout) findViewById(R.id.noinet);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

        /*initialize recycler view*/
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the list scrolls with the enclosing NestedScrollView rather
        // than on its own.
        recyclerView.setNestedScrollingEnabled(false);

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);

        /*add file type data*/
        String[] categoryname = resources.getStringArray(R.array.categoryname);
        // The four arrays go to the adapter side by side, with no length check here.
        int[] categoryid = resources.getIntArray(R.array.categoryid);
        String[] filetype = resources.getStringArray(R.array.filetype);
        String[] fileicon = resources.getStringArray(R.array.filetypeicon);

        // Offline, the whole scrolling area is hidden and no adapter is attached, so the list
        // stays empty.
        if (!helper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            // adManager is a static field on MainActivity and may be null. In that case this
            // screen shows no ads but still fills the list.
            AdHelper adshelper = MainActivity.adManager;
            if (adshelper != null) {

                /*add banner ads*/
                adshelper.addBanner(adView);

                /*preload interstitial*/
                adshelper.loadInterstitial();
                adshelper.initAdSession();
                adshelper.showInterstitial();
            }

            /*detect the type of content*/
            Intent intent = getIntent();
            // Defaults to category when there is no intent. Otherwise the intent's content extra
            // replaces it.
            String content = "category";
            if (intent != null) {
                content = intent.getStringExtra("content");
            }

            // Only a value equal to category, ignoring case, keeps the category title. Any other
            // value switches the toolbar to the file-type title.
            if (!Strings.CI.equals(content, "category")) {
                toolbar.setTitle(resources.getString(R.string.categorylist_filetitle));
            }

            recyclerView.setAdapter(new CategoryAdapter(this,
                categoryname,
                categoryid,
                content,
                filetype,
                fileicon
            ));
        }
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home and finishes the screen. Any other item
     * goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                action = true;
                break;
            default:
                action = super.onOptionsItemSelected(item);
                break;
        }

        return action;
    }
}
