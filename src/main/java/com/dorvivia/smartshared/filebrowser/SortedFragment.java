/*
 * Runs a paged web search through GoogleSearchTask for one query and an optional sort type, and
 * lists the results in a RecyclerView. onCreateView sets up the views, adapter and helpers, and
 * starts the first request only for the fragment at position 0; fragments at other positions wait
 * for startSearch. Each response becomes row maps for WebSearchAdapter. Scrolling to the bottom
 * requests the next page while hasMore is set and no request is in flight. For unsorted searches,
 * the first spelling correction is offered once in a dialog that can open a new Search with the
 * corrected query.
 */
package com.dorvivia.smartshared.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.WebSearchAdapter;
import com.dorvivia.smartshared.activity.Search;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.GoogleSearchTask;
import com.dorvivia.smartshared.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortedFragment extends Fragment {
    private Activity activity;
    private Resources resources;
    private WebSearchAdapter adapter;
    private AppHelper appHelper;
    private ProgressHelper progressHelper;
    private LinearLayout infoLayout;
    private TextView infoText;
    private ArrayList<HashMap<String, String>> items;
    /**
     * startIndex is the page number passed to the task. It grows by one per non-empty page up to
     * 4, so at most five pages, 0 to 4, are requested.
     */
    private int startIndex = 0;
    /**
     * fetching is true between onSearchStart and onSearchResult and blocks scroll paging.
     * searchStarted and searchDone stop startSearch from starting a second first request.
     */
    private boolean fetching = false, searchStarted = false, searchDone = false, hasMore = false;
    private String query, sortType, correctedQuery;
    /**
     * noSortType is true only when the sortType argument is present and empty. spellingCorrected
     * limits the spelling dialog to one showing per fragment.
     */
    private Boolean ready = false, noSortType = false, spellingCorrected = false;

    /**
     * Starts one page request with the current startIndex. It does nothing until onCreateView has
     * created appHelper, or while the fragment is not attached to an activity.
     */
    private void requestSearch() {
        if (getActivity() != null && appHelper != null) {
            searchStarted = true;
            GoogleSearchTask searchTask = new GoogleSearchTask(getActivity(), query, startIndex, sortType, appHelper, new GoogleSearchTask.SearchListener() {
                @Override
                public void onSearchStart() {
                    fetching = true;
                    if (progressHelper != null) {
                        progressHelper.setMessage(resources.getString(R.string.getdatafromserver));
                        progressHelper.showProgress();
                    }
                }

                @Override
                public void onSearchResult(JSONObject jsonData) {
                    fetching = false;
                    if (progressHelper != null) {
                        progressHelper.dismissProgress();
                    }
                    try {
                        if (jsonData != null) {
                            // Offer the corrected query once, only for unsorted searches
                            if (jsonData.has("spelling") && !jsonData.isNull("spelling") && noSortType && !spellingCorrected) {
                                JSONObject jsonObject = jsonData.getJSONObject("spelling");
                                if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                                    // The type comparison ignores case.
                                    if (Strings.CI.equals(jsonObject.getString("type"), "SPELL_CORRECTED_RESULTS")) {
                                        if (jsonObject.has("correctedQuery") && !jsonObject.isNull("correctedQuery")) {
                                            correctedQuery = jsonObject.getString("correctedQuery");
                                            spellingCorrected = true;
                                            showSpellingDialog(correctedQuery);
                                        }
                                    }
                                }
                            }
                            if (jsonData.has("results")) {
                                JSONArray jsonArray = jsonData.getJSONArray("results");
                                int total = jsonArray.length();
                                // A page with no results ends paging; only the first page reports
                                // not-found.
                                if (total == 0) {
                                    hasMore = false;
                                    if (startIndex == 0)
                                        showError(resources.getString(R.string.search_notfound, query));
                                } else {
                                    for (int i = 0; i < total; i++) {
                                        HashMap<String, String> map = new HashMap<>();
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        // titleNoFormatting and unescapedUrl are required. A
                                        // missing one throws JSONException and drops the rest of
                                        // the page: rows already added stay, and startIndex is
                                        // unchanged.
                                        String title = jsonObject.getString("titleNoFormatting");
                                        String link = jsonObject.getString("unescapedUrl");
                                        String thumb = "";
                                        if (jsonObject.has("richSnippet")) {
                                            JSONObject jsonPict = jsonObject.getJSONObject("richSnippet");
                                            // isNull is also true when cseImage is absent, so a
                                            // richSnippet without an image leaves thumb empty.
                                            if (!jsonPict.isNull("cseImage")) {
                                                jsonPict = jsonPict.getJSONObject("cseImage");
                                                thumb = jsonPict.getString("src");
                                            }
                                        }
                                        String fileType = appHelper.getFileTypeName(link);
                                        // Underscores become spaces for display, so my_song_name
                                        // is shown as my song name.
                                        String cleanTitle = title.replace("_", " ");
                                        map.put("dataType", "content");
                                        map.put("titleNoFormatting", cleanTitle);
                                        map.put("unescapedUrl", link);
                                        map.put("filetype", fileType);
                                        // Generic placeholder images are not used as thumbnails
                                        if (!thumb.isEmpty() && !Strings.CS.contains(thumb, "static.4shared.com") && !Strings.CS.contains(thumb, "general.png") && !Strings.CS.contains(thumb, "no-cover-d1-music.png"))
                                            map.put("thumb", thumb);
                                        else
                                            map.put("thumb", "");
                                        adapter.addItem(map, link);
                                    }
                                    // Trace: the pages at startIndex 0 to 3 each advance it and
                                    // keep hasMore true. The page at 4 clears hasMore, so it is
                                    // the last request.
                                    if (startIndex < 4) {
                                        startIndex = startIndex + 1;
                                        hasMore = true;
                                    } else
                                        hasMore = false;
                                    searchDone = true;
                                }
                            } else {
                                // Errors are reported only for the first page. On a later page
                                // hasMore keeps its value, so another scroll to the bottom retries
                                // the same startIndex.
                                if (startIndex == 0)
                                    showError(resources.getString(R.string.general_error, "jsonObject results not found"));
                            }
                        } else {
                            if (startIndex == 0)
                                showError(resources.getString(R.string.general_error, "jsonObject null"));
                        }
                    } catch (JSONException e) {
                        if (startIndex == 0)
                            showError(resources.getString(R.string.general_error, e.getMessage()));
                    }
                }
            });
            searchTask.execute();
        }
    }

    private void showError(String errorMessage) {
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(errorMessage);
    }

    /**
     * Shows a yes/no dialog offering the corrected query. Yes starts a new Search activity with
     * that query; no only dismisses the dialog. Nothing is shown when there is no activity, the
     * activity is finishing, or the query is empty.
     */
    private void showSpellingDialog(String correctedQuery) {
        if (activity != null && correctedQuery != null && !correctedQuery.isEmpty()) {
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(activity, R.style.AlertDialogStyle);
            alert.setMessage(resources.getString(R.string.search_spelling, correctedQuery));
            alert.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent(activity, Search.class);
                    intent.putExtra("query", correctedQuery);
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            });
            alert.setNeutralButton(resources.getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            android.support.v7.app.AlertDialog dialog = alert.create();
            if (!activity.isFinishing())
                dialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_fragment, container, false);
        resources = getResources();
        activity = getActivity();
        appHelper = new AppHelper(getActivity());
        progressHelper = new ProgressHelper(getActivity());
        AppPreferences appPreferences = new AppPreferences(getActivity());
        infoLayout = (LinearLayout) view.findViewById(R.id.info);
        infoText = (TextView) view.findViewById(R.id.textinfo);
        NestedScrollView core_search = (NestedScrollView) view.findViewById(R.id.nestedScroll);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setNestedScrollingEnabled(false);
        AdManager adManager = new AdManager(getActivity());
        Bundle bundle = getArguments();
        items = new ArrayList<>();
        adapter = new WebSearchAdapter(getActivity(), items, adManager, appPreferences);
        recyclerView.setAdapter(adapter);
        if (bundle != null) {
            query = bundle.getString("query");
            if (query != null && !query.isEmpty()) {
                sortType = bundle.getString("sortType");
                if (sortType != null && sortType.isEmpty()) {
                    noSortType = true;
                }
                int position = bundle.getInt("position");
                if (!searchStarted && !searchDone && position == 0)
                    requestSearch();
                if (core_search != null) {
                    core_search.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                            // Load the next page once the list is scrolled to the bottom
                            int diff = (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()));
                            // diff reaches 0 when the visible bottom meets the content bottom; for
                            // example, a content bottom of 1500, a height of 600 and a scrollY of
                            // 900 give 0.
                            if (diff == 0) {
                                if (hasMore && !fetching) {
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
     * Used for fragments not at position 0. It does nothing once a request has started or a page
     * has arrived.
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
