/*
 * Runs a two-stage, paged file search for one query and one category, and lists the hits in a
 * RecyclerView. requestSearch sends a searchFiles action through SmartConnection, which must
 * return an endpoint, an oauth value and an xclient value. search4shared then fetches up to 10
 * files from that endpoint, adds each one to the SearchFileAdapter and collects playable video or
 * audio entries into JSON playlists. After each page, showActionButton reveals a floating button
 * that opens a menu dialog or starts MoviePlayer or MusicPlayer with a playlist. Scrolling to the
 * bottom requests the next page, gated by the shared offset, hasMore and ready fields, and
 * onCreateView must run first because it creates everything the callbacks use.
 */
package com.dorvivia.smartshared.filebrowser;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.SearchFileAdapter;
import com.dorvivia.smartshared.activity.MoviePlayer;
import com.dorvivia.smartshared.activity.MusicPlayer;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.ApiRequestTask;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.ChecksumUtil;
import com.dorvivia.smartshared.utils.DrawableLoader;
import com.dorvivia.smartshared.utils.ProgressHelper;
import com.dorvivia.smartshared.utils.SmartConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one query and one category, both taken from its arguments. Its state
 * persists across pages, so results from every page accumulate in the adapter and in videoList and
 * audioList.
 */
public class CategoryFragment extends Fragment {
    private android.app.Dialog menuDialog;
    private FragmentActivity activity;
    private Resources resources;
    /**
     * offset is the result index sent with the next request and grows by 10 per non-empty page, up
     * to maxOffset. categoryId 0 collects both video and audio playlists, 1 collects only audio
     * and 2 collects only video.
     */
    private int offset = 0, maxOffset = 200, categoryId = 0;
    private SearchFileAdapter adapter;
    private String oauthToken, oauthTokenSecret, query;
    /**
     * searchStarted becomes true at the first request and searchDone after the first non-empty
     * page, and together they stop startSearch from starting twice. ready is true while a request
     * stage is in flight and blocks scroll paging. hasMore says whether another page may be
     * fetched.
     */
    private boolean searchStarted = false, searchDone = false, ready = false, hasMore = false;
    private ProgressHelper progressHelper;
    private LinearLayout infoLayout;
    private TextView infoText;
    private RecyclerView recyclerView;
    private ArrayList<HashMap<String, String>> items;
    private FloatingActionButton menuButton;
    /**
     * Playlists built across all pages. Each entry holds a url, a title and a thumb, under keys
     * with a video or audio prefix, and the url points to a verified local copy when one exists.
     */
    private JSONArray videoList, audioList;
    private DownloadDatabase database;

    /**
     * First stage of a page: puts the query, the category, the current offset, a fixed limit of 10
     * and the stored OAuth pair into a searchFiles action and hands it to SmartConnection. The
     * response carries no files itself; it must supply the three values search4shared needs for
     * the second stage. Nothing happens when the fragment is not attached to an activity.
     */
    private void requestSearch() {
        if (getActivity() != null) {
            // Set before the request goes out, so startSearch cannot start a duplicate first
            // search.
            searchStarted = true;
            try {
                JSONObject smartAction = new JSONObject();
                smartAction.put("action", "searchFiles");
                smartAction.put("query", query);
                smartAction.put("category", categoryId);
                smartAction.put("offset", offset);
                smartAction.put("limit", 10);
                smartAction.put("oauth_token", oauthToken);
                smartAction.put("oauth_token_secret", oauthTokenSecret);
                SmartConnection smartConnection = new SmartConnection(getActivity(), smartAction.toString(), new SmartConnection.Callback() {
                    @Override
                    public void onStart() {
                        ready = true;
                        if (progressHelper != null) {
                            progressHelper.setMessage(resources.getString(R.string.getdatafromserver));
                            progressHelper.showProgress();
                        }
                    }

                    @Override
                    public void onResult(JSONObject jsonData) {
                        ready = false;
                        // search4shared shows the progress again for the second stage.
                        if (progressHelper != null) {
                            progressHelper.dismissProgress();
                        }
                        try {
                            if (jsonData != null) {
                                // error ends up true only when the response has an "error" key set
                                // to false, and that is the branch that continues. {"error":false}
                                // proceeds, while {"error":true} or a missing key falls to the
                                // unknown-error message.
                                boolean error = jsonData.has("error") ? !jsonData.getBoolean("error") : false;
                                if (error) {
                                    if (jsonData.has("apiurl") && jsonData.has("oauth") && jsonData.has("xclient")) {
                                        String apiurl = jsonData.getString("apiurl");
                                        String oauth = jsonData.getString("oauth");
                                        String xclient = jsonData.getString("xclient");
                                        // All three values must be non-empty; if any one is
                                        // missing, the page ends without a second stage.
                                        if (apiurl != null && !apiurl.isEmpty() && oauth != null && !oauth.isEmpty() && xclient != null && !xclient.isEmpty()) {
                                            search4shared(xclient, apiurl, oauth);
                                        } else {
                                            // Errors are shown only for the first page. A failure
                                            // on a later page leaves offset and hasMore unchanged,
                                            // so the next scroll to the bottom requests the same
                                            // offset again.
                                            if (offset == 0)
                                                showError(resources.getString(R.string.general_error, "getDataServer smartContent data is empty"));
                                        }
                                    } else {
                                        if (offset == 0)
                                            showError(resources.getString(R.string.general_error, "getDataServer smartContent data null"));
                                    }
                                } else {
                                    if (offset == 0)
                                        showError(resources.getString(R.string.general_error, "getDataServer smartContent Unknow error"));
                                }
                            } else {
                                if (offset == 0)
                                    showError(resources.getString(R.string.general_error, "getDataServer smartContent null"));
                            }
                        } catch (JSONException e) {
                            if (offset == 0)
                                showError(resources.getString(R.string.general_error, "getDataServer smartContent " + e.getMessage()));
                        }
                    }
                });
                smartConnection.execute();
            } catch (JSONException e) {
                if (offset == 0)
                    showError(resources.getString(R.string.general_error, "getDataServer " + e.getMessage()));
            }
        }
    }

    /**
     * Called after every non-empty page, so it rewires the dialog rows and the button each time
     * with the playlists as they stand. The button appears only when at least one playlist has
     * entries. Category 0 toggles the menu dialog, category 2 gets a play-circle icon that plays
     * videos, and category 1 gets a play icon that plays audio. For any other category id the
     * button becomes visible but this method attaches no click listener. If the drawable fails to
     * load, the button keeps its previous image and listener.
     */
    private void showActionButton() {
        setupMenuItems();
        if (activity != null && !(videoList.length() == 0 && audioList.length() == 0)) {
            menuButton.setVisibility(View.VISIBLE);
            if (categoryId == 0) {
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuDialog.isShowing())
                            menuDialog.dismiss();
                        else
                            menuDialog.show();
                    }
                });
            } else {
                if (categoryId == 2) {
                    DrawableLoader drawableLoader = new DrawableLoader();
                    Drawable buttonDrawable = drawableLoader.getDrawableCompat(activity, resources, R.drawable.ic_play_circle_outline_white_48px);
                    if (buttonDrawable != null) {
                        menuButton.setImageDrawable(buttonDrawable);
                        menuButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                playVideos();
                            }
                        });
                    }
                } else {
                    if (categoryId == 1) {
                        DrawableLoader drawableLoader = new DrawableLoader();
                        Drawable buttonDrawable = drawableLoader.getDrawableCompat(activity, resources, R.drawable.ic_play_arrow_white_48px);
                        if (buttonDrawable != null) {
                            menuButton.setImageDrawable(buttonDrawable);
                            menuButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    playAudios();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Binds the video and audio rows of the menu dialog; each row dismisses the dialog before
     * starting its player. The video row is hidden if videoList is empty at the time of the call.
     */
    private void setupMenuItems() {
        RelativeLayout videoLayoutItem = (RelativeLayout) menuDialog.findViewById(R.id.contentVideo);
        RelativeLayout audioLayoutItem = (RelativeLayout) menuDialog.findViewById(R.id.contentAudio);

        if (videoList.length() == 0)
            videoLayoutItem.setVisibility(View.GONE);
        videoLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                playVideos();
            }
        });
        audioLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                playAudios();
            }
        });
    }

    /**
     * Wraps videoList as {"list": [...]} and passes its string form to MoviePlayer in the playlist
     * extra, starting at position 0. getActivity() must be non-null here, since the transition is
     * applied to it.
     */
    private void playVideos() {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("list", videoList);
            Intent intent = new Intent(getActivity(), MoviePlayer.class);
            intent.putExtra("playlist", jsonData.toString());
            intent.putExtra("position", 0);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
        } catch (JSONException e) {
            Toast.makeText(getActivity(), resources.getString(R.string.general_error, "Video List error " + e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Second stage of a page: requests the file list from the endpoint returned by the first
     * stage. Each file becomes a row map for the adapter. Video or audio files that have a preview
     * url are also added to the playlists that categoryId allows. After a non-empty page the
     * action button is refreshed and offset is advanced, while an empty later page ends paging.
     */
    private void search4shared(String xclient, String apiurl, String oauth) {
        ApiRequestTask tableFiles = new ApiRequestTask(getActivity(), apiurl, oauth, xclient, new ApiRequestTask.ApiCallback() {

            @Override
            public void onStarted() {
                ready = true;
                if (progressHelper != null) {
                    progressHelper.setMessage(resources.getString(R.string.getdatafrom4shared));
                    progressHelper.showProgress();
                }
            }

            @Override
            public void onResult(JSONObject jsonData) {
                if (progressHelper != null) {
                    progressHelper.dismissProgress();
                }
                ready = false;
                try {
                    if (jsonData != null) {
                        if (jsonData.has("files")) {
                            JSONArray jsonArray = jsonData.getJSONArray("files");
                            int length = jsonArray.length();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // id, name, size, modified and downloads are required. A
                                    // missing one throws JSONException, which ends the loop: rows
                                    // already added from this page stay, and offset does not
                                    // advance.
                                    String id = jsonObject.getString("id");
                                    String name = jsonObject.getString("name");
                                    String size = jsonObject.getString("size");
                                    String modified = jsonObject.getString("modified");
                                    String downloads = jsonObject.getString("downloads");
                                    String mimeType = jsonObject.has("mimeType") ? jsonObject.getString("mimeType") : "";
                                    // A missing or JSON-null thumbnail or preview url becomes an
                                    // empty string, so later checks only need to test for
                                    // emptiness.
                                    String thumbUrl = jsonObject.has("thumbnailUrl") ? (jsonObject.isNull("thumbnailUrl") ? "" : jsonObject.getString("thumbnailUrl")) : "";
                                    String previewUrl = jsonObject.has("previewUrl") ? (jsonObject.isNull("previewUrl") ? "" : jsonObject.getString("previewUrl")) : "";
                                    if (!mimeType.isEmpty()) {
                                        // An item is playable only if its mime type starts with
                                        // video/ and it has a preview url. For example, a
                                        // video/mp4 file in category 1 is still listed as a row
                                        // but is not added to videoList.
                                        if ((categoryId == 0 || categoryId == 2) && Strings.CS.startsWith(mimeType, "video/") && !previewUrl.isEmpty()) {
                                            // Prefer an already downloaded local copy over the remote preview
                                            String videoPath = getLocalPath(id);
                                            if (videoPath == null)
                                                videoPath = previewUrl;
                                            JSONObject jsonVideo = new JSONObject();
                                            jsonVideo.put("videoUrl", videoPath);
                                            jsonVideo.put("videoTitle", name);
                                            jsonVideo.put("videoThumb", thumbUrl);
                                            // Entries are appended in page order, so position 0 in
                                            // the player is the first playable item found.
                                            videoList.put(jsonVideo);
                                        }
                                        if ((categoryId == 0 || categoryId == 1) && Strings.CS.startsWith(mimeType, "audio/") && !previewUrl.isEmpty()) {
                                            String audioPath = getLocalPath(id);
                                            if (audioPath == null)
                                                audioPath = previewUrl;
                                            JSONObject jsonAudio = new JSONObject();
                                            jsonAudio.put("audioUrl", audioPath);
                                            jsonAudio.put("audioTitle", name);
                                            jsonAudio.put("audioThumb", thumbUrl);
                                            audioList.put(jsonAudio);
                                        }
                                    }
                                    // The content key marks the row as a file for the adapter, and
                                    // the downloads count is stored under hits.
                                    map.put("content", "files");
                                    map.put("id", id);
                                    map.put("name", name);
                                    map.put("size", size);
                                    map.put("modified", modified);
                                    map.put("mimeType", mimeType);
                                    map.put("thumbnailUrl", thumbUrl);
                                    map.put("hits", downloads);
                                    adapter.addItem(map, id);
                                }
                                // Refreshed after every page, so the button reflects the playlists
                                // accumulated so far.
                                showActionButton();
                                // Trace: after the page at offset 190, offset becomes 200 and
                                // hasMore stays true. After the page at offset 200 the check fails
                                // and hasMore is cleared, so offsets 0 to 200 give at most 21
                                // pages.
                                if (offset < maxOffset) {
                                    offset = offset + 10;
                                    hasMore = true;
                                } else
                                    hasMore = false;
                                // searchDone stays true for the life of the fragment, so
                                // startSearch never starts a search once any page has arrived.
                                searchDone = true;
                            } else {
                                // An empty first page shows a not-found message; an empty later
                                // page only stops further paging.
                                if (offset == 0)
                                    showError(resources.getString(R.string.search_notfound, query));
                                else
                                    hasMore = false;
                            }
                        } else {
                            if (offset == 0)
                                showError(resources.getString(R.string.general_error, "files data not found"));
                        }
                    } else {
                        if (offset == 0)
                            showError(resources.getString(R.string.general_error, "get4shared jsonData null"));
                    }
                } catch (JSONException e) {
                    if (offset == 0)
                        showError(resources.getString(R.string.general_error, "get4shared " + e.getMessage()));
                }
            }
        });
        tableFiles.execute();
    }

    /**
     * Same hand-off as playVideos, but with audioList and MusicPlayer; the list goes in the
     * playlist extra and playback starts at entry 0.
     */
    private void playAudios() {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("list", audioList);
            Intent intent = new Intent(getActivity(), MusicPlayer.class);
            intent.putExtra("playlist", jsonData.toString());
            intent.putExtra("position", 0);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
        } catch (JSONException e) {
            Toast.makeText(getActivity(), resources.getString(R.string.general_error, "Audio List error " + e.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the full path of a downloaded copy of the file with this id, or null, which makes
     * callers fall back to the remote preview url. The copy counts only if the database has a
     * record, the file at filepath/filename exists and its MD5 matches the stored value. For
     * filepath /x and filename a.mp3, the result is /x/a.mp3.
     */
    private String getLocalPath(String id) {
        if (database.hasDownload(id)) {
            HashMap<String, String> map = database.getDownloadDetails(id);
            String fileName = map.get("filename");
            String outPath = map.get("filepath");
            String checksum = map.get("md5");
            File file = new File(outPath + "/" + fileName);
            if (file.exists() && ChecksumUtil.verifyMd5(checksum, file))
                return (outPath + "/" + fileName);
            else
                return null;
        } else
            return null;
    }

    /**
     * Dismisses any progress and shows the message in the info area. infoLayout and infoText must
     * already have been set by onCreateView.
     */
    private void showError(String errorMessage) {
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(errorMessage);
    }

    /**
     * Builds the views and every helper the callbacks depend on, then reads query, categoryid and
     * position from the arguments. Only the fragment at position 0 starts searching here;
     * fragments at other positions wait for startSearch. Missing arguments or an empty query show
     * an error instead of starting a search.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        resources = getResources();
        activity = (FragmentActivity) getActivity();
        AppPreferences appPreferences = new AppPreferences(activity);
        AppHelper appHelper = new AppHelper(activity);
        progressHelper = new ProgressHelper(activity);
        // The download database must exist before any result arrives, because getLocalPath queries
        // it for every playable file.
        database = new DownloadDatabase(activity);
        infoLayout = (LinearLayout) view.findViewById(R.id.info);
        infoText = (TextView) view.findViewById(R.id.textinfo);
        NestedScrollView core_search = (NestedScrollView) view.findViewById(R.id.nestedScroll);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the whole list, and
        // that scroll is what the bottom-detection listener watches.
        recyclerView.setNestedScrollingEnabled(false);
        menuButton = (FloatingActionButton) view.findViewById(R.id.menuOption);
        items = new ArrayList<>();
        videoList = new JSONArray();
        audioList = new JSONArray();
        Bundle bundle = getArguments();
        AdManager adManager = new AdManager(getActivity());
        // Created once per view and reused by showActionButton and setupMenuItems each time they
        // run.
        menuDialog = new android.app.Dialog(getActivity());
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.menu_search);
        adapter = new SearchFileAdapter(getActivity(), items, appHelper, resources, adManager, appPreferences);
        recyclerView.setAdapter(adapter);
        if (bundle != null) {
            query = bundle.getString("query");
            if (query != null && !query.isEmpty()) {
                oauthToken = appPreferences.getOauthToken();
                oauthTokenSecret = appPreferences.getOauthTokenSecret();
                categoryId = bundle.getInt("categoryid");
                int position = bundle.getInt("position");
                if (!searchStarted && !searchDone && position == 0)
                    requestSearch();
                if (core_search != null) {
                    core_search.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Load the next page once the list is scrolled to the bottom
                            int diff = (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()));
                            // diff is the gap between the bottom of the scroll content and the
                            // bottom of the visible area. For example, a content bottom of 2000, a
                            // height of 800 and a scrollY of 1200 give 0, meaning the bottom has
                            // been reached.
                            if (diff == 0) {
                                // ready blocks a second request while a stage is in flight, and
                                // hasMore stops paging after the last page or an empty page.
                                if (hasMore && !ready) {
                                    requestSearch();
                                }
                            }
                        }
                    });
                }
            } else {
                showError(resources.getString(R.string.general_error, "query null or empty"));
            }
        } else {
            showError(resources.getString(R.string.general_error, "bundle null"));
        }
        return view;
    }

    /**
     * Entry point for fragments not at position 0. It starts the first request only if none has
     * started and no page has arrived.
     */
    public void startSearch() {
        if (!searchStarted && !searchDone)
            requestSearch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
