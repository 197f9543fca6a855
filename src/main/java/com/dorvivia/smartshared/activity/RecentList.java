/*
 * Shows the recent files list returned by a server request with the action "recentlist", in a
 * RecyclerView inside a NestedScrollView with pull-to-refresh. onCreate builds the adapter over
 * the items list and loads only when the network is connected; offline it shows the no-internet
 * layout instead and shows no ads. Each entry of the response's "data" array becomes a string map
 * added through the adapter. An empty array shows an info message, while missing, null or
 * malformed data shows the info message and also a dialog whose reload button restarts the
 * activity.
 */
package com.dorvivia.smartshared.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.RecentListAdapter;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.ProgressHelper;
import com.dorvivia.smartshared.utils.SmartConnection;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentList extends BaseActivity {
    private Resources resources;
    private ProgressHelper loadingDialog;
    private AdManager fileCache;
    private LinearLayout infoLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by pull-to-refresh and not cleared afterwards, so every load after the first refresh
     * clears the list before adding.
     */
    private boolean refreshing = false;
    private RecyclerView recyclerView;
    /**
     * The same list is handed to the adapter; the refresh path clears it directly and then
     * notifies the adapter.
     */
    private ArrayList<HashMap<String, String>> items;
    private RecentListAdapter adapter;
    private TextView infoText;
    private NestedScrollView scrollView;
    private void showErrorDialog(String domain){
        // The progress dialog is dismissed first so it does not stay on top of the error dialog.
        if(loadingDialog != null){
            loadingDialog.dismissProgress();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(RecentList.this, R.style.AlertDialogStyle);
        builder.setMessage(resources.getString(R.string.general_error,domain));
        builder.setPositiveButton(resources.getString(R.string.reload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reload finishes this activity and starts a fresh one from the same intent, which
                // sends the request again.
                dialog.dismiss();
                finish();
                Intent i = getIntent();
                startActivity(i);
            }
        });
        builder.setNeutralButton(resources.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Close only dismisses the dialog, leaving the info message shown by
                // showErrorMessage.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // Showing a dialog on a finishing activity's window can fail, so it is skipped then.
        if(!isFinishing()){
            alert.show();
        }
    }
    private void showErrorMessage(String domain){
        if(loadingDialog != null){
            loadingDialog.dismissProgress();
        }
        // The list is hidden and the info layout shows the formatted error text in its place.
        scrollView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(resources.getString(R.string.general_error,domain));
    }
    private void loadRecentList(){
        // Visibility is reset first so an earlier error message disappears when a refresh
        // succeeds.
        scrollView.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
        try {
            final JSONObject regObj = new JSONObject();
            // The request body is the JSON object with the single field action set to
            // "recentlist".
            regObj.put("action", "recentlist");
            new SmartConnection(RecentList.this, regObj.toString(), new SmartConnection.Callback() {
                @Override
                public void onStart() {
                    if(loadingDialog != null){
                        loadingDialog.setMessage(resources.getString(R.string.recentlist_getdata));
                        loadingDialog.showProgress();
                    }
                }
                @Override
                public void onResult(JSONObject smartContent) {
                    if(loadingDialog != null){
                        loadingDialog.dismissProgress();
                    }
                    try {
                        if(smartContent != null){
                            if(smartContent.has("data")){
                                JSONArray dataArray = smartContent.getJSONArray("data");
                                // An empty array shows the empty-list message only, with no
                                // dialog.
                                if(dataArray.length() != 0){
                                    // A pull-to-refresh replaces the current entries.
                                    if(refreshing){
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                    }
                                    for (int count = 0; count < dataArray.length(); count++) {
                                        JSONObject itemsObject = dataArray.getJSONObject(count);
                                        HashMap<String, String> map = new HashMap<>();
                                        // getString throws if a row lacks any of these keys,
                                        // stopping the loop; rows added before it stay in the
                                        // list.
                                        String fileId = itemsObject.getString("fileid");
                                        String name = itemsObject.getString("name");
                                        String info = itemsObject.getString("info");
                                        String thumb = itemsObject.getString("thumb");
                                        String icon = itemsObject.getString("icon");
                                        map.put("content", "file");
                                        map.put("fileid", fileId);
                                        map.put("name", name);
                                        map.put("info", info);
                                        map.put("thumb", thumb);
                                        map.put("icon", icon);
                                        adapter.addItem(map);
                                    }
                                }else {
                                    showErrorMessage(resources.getString(R.string.recentlist_empty));
                                }
                            }else {
                                showErrorMessage("smartContent data not found");
                                showErrorDialog("smartContent data not found");
                            }
                        }else {
                            showErrorMessage("smartContent null");
                            showErrorDialog("smartContent null");
                        }
                    } catch (JSONException e) {
                        showErrorMessage("smartContent " + e.getMessage());
                        showErrorDialog("smartContent null" + e.getMessage());
                    }
                }
            }).execute();
        } catch (JSONException e) {
            showErrorMessage("smartContent " + e.getMessage());
            showErrorDialog("smartContent null"+ e.getMessage());
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_list);
        this.resources = getResources();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.recentlist_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppHelper appHelper = new AppHelper(RecentList.this);
        this.loadingDialog = new ProgressHelper(RecentList.this);
        AppPreferences appPreferences = new AppPreferences(RecentList.this);
        this.fileCache = new AdManager(RecentList.this);
        LinearLayout noInternetLayout = (LinearLayout) findViewById(R.id.noinet);
        this.infoLayout = (LinearLayout) findViewById(R.id.info);
        this.infoText = (TextView) findViewById(R.id.textinfo);
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.adView);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        // Vertical list with nested scrolling off, so the NestedScrollView around it does the
        // scrolling.
        LinearLayoutManager layoutManager = new LinearLayoutManager(RecentList.this, LinearLayout.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.scrollView = (NestedScrollView) findViewById(R.id.nestedScroll);
        this.items = new ArrayList<>();
        this.adapter = new RecentListAdapter(RecentList.this, items, fileCache, appPreferences);
        this.recyclerView.setAdapter(adapter);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // The swipe spinner is hidden at once; loadingDialog shows progress during the
                // request instead.
                refreshLayout.setRefreshing(false);
                noInternetLayout.setVisibility(View.GONE);
                loadRecentList();
            }
        });
        // Offline, no request is made and no ads are set up; pull-to-refresh still calls
        // loadRecentList later.
        if(!appHelper.isNetworkConnected()){
            noInternetLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }else {
            AdHelper adManager = MainActivity.adManager;
            if (adManager != null) {
                adManager.addBanner(adContainer);
                adManager.loadInterstitial();
                adManager.initAdSession();
                // The interstitial is loaded and then shown at once, before the list request
                // starts.
                adManager.showInterstitial();
            }
            loadRecentList();
        }
    }
    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed and fileCache destroyed before super.onDestroy, while
        // the window still exists.
        if(loadingDialog != null){
            loadingDialog.dismissProgress();
        }
        if(fileCache != null){
            fileCache.destroy();
        }
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the toolbar closes the screen the same way as back.
            case android.R.id.home:
                finish();
            return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
