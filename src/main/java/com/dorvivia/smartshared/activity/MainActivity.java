package com.dorvivia.smartshared.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.DownloadListAdapter;
import com.dorvivia.smartshared.adapter.HistoryAdapter;
import com.dorvivia.smartshared.database.HistoryDatabase;
import com.dorvivia.smartshared.download.DownloadService;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.TokenUpdater;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;

/**
 * Launcher screen: sets up the shared ad helper and the token, shows the local history and opens
 * the other screens. A link handed to the app by a VIEW or SEND intent goes on to Transload.
 */
public class MainActivity extends BaseActivity {

    /**
     * Shared ad helper read by the other screens; Transload uses it without a null check, so it is
     * made here before any other screen starts.
     */
    public static AdHelper adManager;
    /**
     * The open ViewFiles screen, set in its onCreate.
     */
    public static ViewFiles viewFiles;
    /**
     * The download list's adapter, set in its constructor; download broadcasts refresh its rows.
     */
    public static DownloadListAdapter downloadListener;

    private Resources resources;
    private RecyclerView recyclerView;
    private LinearLayout infoLayout;
    private TextView infoText;
    private HistoryDatabase historyDatabase;
    private AdManager adLoader;
    private BroadcastReceiver downloadReceiver;

    /**
     * Starts a screen with the slide transition the other screens use.
     */
    private void open(Intent intent) {
        // The transition is set right after startActivity, so it applies to the screen just
        // started.
        startActivity(intent);
        overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
    }

    private void setupButtons() {
        final EditText queryInput = (EditText) findViewById(R.id.searchQuery);

        findViewById(R.id.openLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new Intent(MainActivity.this, Transload.class));
            }
        });
        findViewById(R.id.buttonSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search itself reports an empty query.
                Intent intent = new Intent(MainActivity.this, Search.class);
                intent.putExtra("query", queryInput.getText().toString());
                open(intent);
            }
        });
        findViewById(R.id.openCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CategoryList.class);
                // "content" tells CategoryList whether to list categories or file types.
                intent.putExtra("content", "category");
                open(intent);
            }
        });
        findViewById(R.id.openFiletype).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, CategoryList.class);
                intent.putExtra("content", "filetype");
                open(intent);
            }
        });
        findViewById(R.id.openFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new Intent(MainActivity.this, Favorite.class));
            }
        });
        findViewById(R.id.openRecent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new Intent(MainActivity.this, RecentList.class));
            }
        });
        findViewById(R.id.openDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new Intent(MainActivity.this, DownloadList.class));
            }
        });
        findViewById(R.id.openSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open(new Intent(MainActivity.this, Setting.class));
            }
        });
    }

    /**
     * A VIEW intent's link or a SEND intent's text is handed to Transload, which checks it.
     */
    private void handleIncomingLink(Intent intent) {
        String link = null;
        // The action comparison ignores case. Any other action, or a null one, leaves link null,
        // so nothing opens.
        if (Strings.CI.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            link = intent.getDataString();
        } else if (Strings.CI.equals(intent.getAction(), Intent.ACTION_SEND)) {
            link = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        // Any non-null text goes on, an empty one included.
        if (link != null) {
            Intent transload = new Intent(this, Transload.class);
            transload.putExtra("intentData", link);
            open(transload);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced on every onCreate, so a recreated launcher gives the other screens a new
        // helper.
        adManager = new AdHelper(this);

        setContentView(R.layout.activity_main);

        resources = getResources();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.app_name));
        setSupportActionBar(toolbar);

        AppHelper appHelper = new AppHelper(this);
        AppPreferences prefs = new AppPreferences(this);
        historyDatabase = new HistoryDatabase(this);
        // Shared with HistoryAdapter's ad rows and destroyed in onDestroy.
        adLoader = new AdManager(this);

        LinearLayout noInternet = (LinearLayout) findViewById(R.id.noinet);
        infoLayout = (LinearLayout) findViewById(R.id.info);
        infoText = (TextView) findViewById(R.id.textinfo);
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);

        setupButtons();

        // The history and the buttons work offline; ads and the token need the network.
        if (!appHelper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
        } else {
            adManager.addBanner(adView);
            adManager.loadInterstitial();
            adManager.initAdSession();
            adManager.showInterstitial();

            String oauthToken = prefs.getOauthToken();
            String oauthTokenSecret = prefs.getOauthTokenSecret();
            // A new token is requested only when either part is missing or empty.
            if (oauthToken == null || oauthToken.isEmpty() || oauthTokenSecret == null || oauthTokenSecret.isEmpty()) {
                new TokenUpdater(this, true);
            }
        }

        // Download broadcasts refresh the download list's row while this screen is alive.
        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null until the download list's adapter exists; broadcasts that arrive before
                // then are dropped.
                if (downloadListener != null) {
                    downloadListener.removeItem(intent.getStringExtra("fileid"));
                }
            }
        };
        // Both progress and verified broadcasts go to the same handler.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadService.ACTION_DOWNLOAD_PROGRESS);
        filter.addAction(DownloadService.ACTION_DOWNLOAD_VERIFIED);
        // The export flag exists from API 33. Not exported means only this app's broadcasts
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, filter);
        }

        // Null only on first creation, so recreating the screen, for example after rotation, does
        // not open Transload again for the same link.
        if (savedInstanceState == null) {
            handleIncomingLink(getIntent());
        }
    }

    /**
     * The history is read again each time the screen shows, so files and folders viewed meanwhile
     * appear.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<HashMap<String, String>> histories = historyDatabase.getHistories();
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        for (HashMap<String, String> history : histories) {
            rows.add(history);
            // An ad entry follows every tenth item, as in the other lists
            if (rows.size() % 10 == 0) {
                HashMap<String, String> ad = new HashMap<String, String>();
                ad.put("content", "adcontent");
                rows.add(ad);
            }
        }
        recyclerView.setAdapter(new HistoryAdapter(this, rows, adLoader));
        // Tests the histories, not the rows, which can hold ads.
        if (histories.isEmpty()) {
            infoLayout.setVisibility(View.VISIBLE);
            infoText.setText(resources.getString(R.string.mainactivity_historyempty));
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as this
        // screen.
        unregisterReceiver(downloadReceiver);
        // Checked because onDestroy can run even when onCreate stopped early.
        if (adLoader != null) {
            adLoader.destroy();
        }
        super.onDestroy();
    }
}
