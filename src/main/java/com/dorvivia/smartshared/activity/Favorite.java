/*
 * Shows the favorites stored in FavoriteDatabase as a vertical list, or a message when there are
 * none. onCreate stores the resources and the scroll, info and text views in fields because
 * showError reads them later. Those fields must be assigned before showError runs. Online, it adds
 * ads from MainActivity's shared manager, if any, and sets a FavoriteAdapter over the stored rows.
 * Offline, it only swaps the scroll area for the no-internet panel.
 */
package com.dorvivia.smartshared.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.FavoriteAdapter;
import com.dorvivia.smartshared.database.FavoriteDatabase;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class Favorite extends BaseActivity {

    /**
     * These four fields are set in onCreate and read by showError.
     */
    private Resources resources;
    private NestedScrollView scrollView;
    private LinearLayout infoLayout;
    private TextView infoText;

    /**
     * Hides the list area and shows the info panel with the text inserted into the general_error
     * format string. For example, the empty-favorites message arrives here as that argument.
     */
    private void showError(String text) {
        scrollView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(
            resources.getString(R.string.general_error, text));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.favorite);

        resources = getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.favorite_title));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

    	AppHelper helper = new AppHelper(this);
    	FavoriteDatabase database = new FavoriteDatabase(this);

        LinearLayout noInternet = (LinearLayout) findViewById(R.id.noinet);
        infoLayout = (LinearLayout) findViewById(R.id.info);
        infoText = (TextView) findViewById(R.id.textinfo);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

        /*initialize recycler view*/
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        // Assigned before any path that reaches showError, which reads it.
        scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);

        // Offline, the list area is hidden and the database is never read.
        if (!helper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            // adManager may be null, and then the list still loads without ads.
            AdHelper adshelper = MainActivity.adManager;
            if (adshelper != null) {

                /*add banner ads*/
                adshelper.addBanner(adView);

                /*preload interstitial*/
                adshelper.loadInterstitial();
                adshelper.initAdSession();
                adshelper.showInterstitial();
            }

            // A count of zero goes to showError rather than building an adapter over an empty
            // list.
            int totalFavorite = database.getFavoriteCount();
            if (totalFavorite != 0) {
                ArrayList<HashMap<String, String>> list = database.getFavorites();
                recyclerView.setAdapter(
                    new FavoriteAdapter(
                        this,
                        list,
                        database,
                        resources
                    )
                );
            } else {
                showError(resources.getString(R.string.favorite_empty));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action;

        switch (item.getItemId()) {
            // The toolbar's up arrow finishes the screen, and other items go to the base class.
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
