/*
 * Lists downloaded items from DownloadDatabase and offers a floating play button that opens a
 * small dialog for playing downloaded video or audio. onCreate builds the toolbar and a title-less
 * dialog from the menu_search layout up front. When a network connection exists, it adds ads,
 * fills the list and wires the dialog's two entries to MoviePlayer and MusicPlayer, passing each
 * playlist as JSON text. The dialog field is shared between the play button, which toggles it, and
 * the entry listeners, which dismiss it before launching a player. Offline, only the no-internet
 * panel is made visible.
 */
package com.dorvivia.smartshared.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.DownloadListAdapter;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/*download list*/
public class DownloadList extends BaseActivity {

    /**
     * Held for the anonymous click listeners, which need the activity as the Intent context. Set
     * at the start of onCreate.
     */
    private Context context;
    /**
     * Built once per onCreate and reused. The play button toggles it and each playback entry
     * dismisses it.
     */
    private Dialog dialog;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.download_list);

        context = this;

        Resources resources = getResources();

        /*helper*/
        AppHelper helper = new AppHelper(this);
        DownloadDatabase database = new DownloadDatabase(this);

        /*setup the main toolbar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.downloadlist_title));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        /*initialize layout*/
        LinearLayout noInternet = (LinearLayout) findViewById(R.id.noinet);
        LinearLayout infoView = (LinearLayout) findViewById(R.id.info);
        TextView infoText = (TextView) findViewById(R.id.textinfo);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        FloatingActionButton menuPlay = (FloatingActionButton) findViewById(R.id.menuPlay);

        /*initialize recycler view*/
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        /*ad banner*/
        LinearLayout adView = (LinearLayout) findViewById(R.id.adView);

        // requestWindowFeature must run before the dialog gets its content view, or the platform
        // rejects the call.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        /*init the view*/
        dialog.setContentView(R.layout.menu_search);

        // Offline, the list, play button and info text keep their layout defaults. Only the
        // no-internet panel is shown.
        if (!helper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
        } else {
            AdHelper adshelper = MainActivity.adManager;
            if (adshelper != null) {

                /*add banner ads*/
                adshelper.addBanner(adView);

                /*preload interstitial*/
                adshelper.loadInterstitial();
                adshelper.initAdSession();
                adshelper.showInterstitial();
            }

            // A zero count skips reading the downloads and shows the empty message instead.
            int count = database.getDownloadCount();
            if (count != 0) {
                ArrayList<HashMap<String, String>> list = database.getAllDownloads();
                recyclerView.setAdapter(new DownloadListAdapter(this,
                    list,
                    resources,
                    helper,
                    database
                ));

                /*play the downloaded song or video*/
                final JSONObject audioList = database.getAudioList();
                // Either list may be null. Both are read into finals here so the click listeners
                // below can capture them.
                final JSONObject videoList = database.getVideoList();

                /*check the element*/
                RelativeLayout videoElement = (RelativeLayout) dialog.findViewById(R.id.contentVideo);
                // The entries are looked up in the dialog's view, not the activity's, since they
                // belong to the menu_search layout.
                RelativeLayout audioElement = (RelativeLayout) dialog.findViewById(R.id.contentAudio);

                /*attach action to it*/
                if (videoList != null || audioList != null) {

                    // The play button appears only when at least one list exists. For example,
                    // with videos but no audio, the button shows and the dialog offers just the
                    // video entry.
                    menuPlay.setVisibility(View.VISIBLE);
                    menuPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A second tap closes an open dialog, so the button acts as a toggle.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            } else {
                                dialog.show();
                            }
                        }
                    });

                    /*check element video*/
                    if (videoList == null) {
                        // With no video list, the entry is hidden and gets no listener.
                        videoElement.setVisibility(View.GONE);
                    } else {
                        videoElement.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog is closed before the player starts so it is not left
                                // open over this activity.
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                Intent viewDownloads = new Intent(context, MoviePlayer.class);
                                // The playlist travels as a JSON string extra with start index 0,
                                // so playback begins at the first entry.
                                viewDownloads.putExtra("playlist", videoList.toString());
                                viewDownloads.putExtra("position", 0);
                                startActivity(viewDownloads);
                                // Slide animations replace the default activity transition.
                                overridePendingTransition(
                                    R.anim.slid_in,
                                    R.anim.slid_out);
                            }
                        });
                    }

                    /*check element audio*/
                    if (audioList == null) {
                        // With no audio list, the entry is hidden and gets no listener.
                        audioElement.setVisibility(View.GONE);
                    } else {
                        audioElement.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                Intent viewDownloads = new Intent(context, MusicPlayer.class);
                                // Same hand-off as the video entry: JSON text playlist, starting
                                // at index 0.
                                viewDownloads.putExtra("playlist", audioList.toString());
                                viewDownloads.putExtra("position", 0);
                                startActivity(viewDownloads);
                                overridePendingTransition(
                                    R.anim.slid_in,
                                    R.anim.slid_out);
                            }
                        });
                    }
                }

            } else {
                // With zero downloads, the info panel carries the empty-list message and no
                // adapter is set.
                infoView.setVisibility(View.VISIBLE);
                infoText.setText(resources.getString(R.string.downloadlist_empty));
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean action;

        // The up arrow finishes the screen, and other items fall through to the base class.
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
