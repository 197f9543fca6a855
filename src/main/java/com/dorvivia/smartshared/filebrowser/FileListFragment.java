/*
 * Shows one tab of remote file results, fetched as JSON pages of ten through JsonFetchTask and
 * appended to a FileResultsAdapter inside a nested scroll view. The fragment arguments choose
 * either a category id or a file type, plus a sort order; only the tab at position 0 loads at
 * once, others wait for loadIfNeeded. Scrolling to the bottom requests the next page at offset
 * until a page comes back empty or the adapter holds maxItems entries, and swipe-to-refresh
 * restarts from offset 0. Errors replace the list with a message only for the first page; later
 * failures leave the loaded items in place.
 */
package com.dorvivia.smartshared.filebrowser;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.adapter.FileResultsAdapter;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.JsonFetchTask;
import com.dorvivia.smartshared.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileListFragment extends Fragment {

    private LinearLayout infoLayout;
    private TextView infoText;
    /**
     * True while a request is in flight; together with loaded it keeps the initial load and
     * loadIfNeeded from starting a second first load.
     */
    private boolean loading = false;
    /**
     * Set after the first page with at least one file; a refresh leaves it true.
     */
    private boolean loaded = false;
    private ArrayList<HashMap<String, String>> fileItems;
    private ProgressHelper progress;
    private FileResultsAdapter fileAdapter;
    private Resources resources;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout swipeRefresh;
    private String contentType;
    private String sortOrder;
    private int categoryId;
    private String fileType;
    /**
     * Index of the next item to request; it advances by the page size of 10 only after a non-empty
     * page.
     */
    private int offset = 0;
    /**
     * Cap on items held by the adapter; at ten per page, paging stops after fifty full pages.
     */
    private int maxItems = 500;
    /**
     * Gate for scroll-triggered loading; false until a page succeeds.
     */
    private boolean hasMore = false;
    /**
     * Set and cleared at the same points as loading; this is the flag the scroll listener checks.
     */
    private boolean fetching = false;
    private boolean pendingRefresh = false;

    private void loadFiles() {
        // Nothing is fetched once the fragment is detached from its activity.
        if (getActivity() != null) {

            if (scrollView != null)
                scrollView.setVisibility(View.VISIBLE);

            // Hides any earlier error message, restoring the list view.
            infoLayout.setVisibility(View.GONE);

            loading = true;
            fetching = true;

            String url;
            // A contentType of "category", in any letter case, queries by category id; any other
            // value, including null, queries by file type. Both ask for ten items starting at
            // offset.
            if (Strings.CI.equals(contentType, "category"))
                url = "http://www.4shared.com/web/rest/v1_1/files.json?category=" + categoryId + "&sort=" + sortOrder + "&limit=10&offset=" + offset;
            else
                url = "http://www.4shared.com/web/rest/v1_1/files.json?type=" + fileType + "&sort=" + sortOrder + "&limit=10&offset=" + offset;

            JsonFetchTask callback = new JsonFetchTask(getActivity(), url, new JsonFetchTask.JsonCallback() {

                @Override
                public void onStarted() {

                    // Progress is shown when the request starts and dismissed first thing in
                    // onResult.
                    if (progress != null) {
                        progress.setMessage(resources.getString(R.string.getdatafrom4shared));
                        progress.showProgress();
                    }

                }

                @Override
                public void onResult(JSONObject json) {
                    if (progress != null)
                        progress.dismissProgress();

                    // Cleared before parsing so that a malformed response still allows the next
                    // scroll, or loadIfNeeded, to fetch again.
                    fetching = false;
                    loading = false;

                    try {

                        if (json != null) {
                            // An error object is shown only on the first page; on a later page it
                            // is ignored and hasMore stays as it was, so the next scroll to the
                            // bottom asks for the same offset again.
                            if (json.has("error")) {
                                String error = "Unknow Error";
                                // A missing or JSON-null msg keeps the default text.
                                if (json.has("msg") && !json.isNull("msg"))
                                    error = json.getString("msg");

                                if (offset == 0) {
                                    if (error != null)
                                        showError(resources.getString(R.string.general_error, error));
                                    else
                                        showError(resources.getString(R.string.general_error, "Unknow Error"));
                                }
                            } else {
                                if (json.has("files")) {
                                    JSONArray filesArray = json.getJSONArray("files");
                                    if (filesArray.length() > 0) {
                                        for (int i = 0; i < filesArray.length(); i++) {
                                            HashMap<String, String> item = new HashMap<>();
                                            JSONObject obj = filesArray.getJSONObject(i);
                                            // getString throws JSONException if id, name, size,
                                            // modified, downloads or md5 is missing; items added
                                            // before the failing one stay in the adapter.
                                            String id = obj.getString("id");
                                            String name = obj.getString("name");
                                            String size = obj.getString("size");
                                            String modified = obj.getString("modified");
                                            String hit = obj.getString("downloads");
                                            String md5 = obj.getString("md5");
                                            // mimeType and thumbnailUrl are optional and default
                                            // to an empty string.
                                            String mimeType = obj.has("mimeType") ? obj.getString("mimeType") : "";
                                            String thumbnailUrl = "";
                                            if (obj.has("thumbnailUrl") && !obj.isNull("thumbnailUrl")) {
                                                thumbnailUrl = obj.getString("thumbnailUrl");
                                            }
                                            item.put("content", "files");
                                            item.put("id", id);
                                            item.put("name", name);
                                            item.put("size", size);
                                            item.put("modified", modified);
                                            item.put("mimeType", mimeType);
                                            item.put("thumbnailUrl", thumbnailUrl);
                                            item.put("hits", hit);
                                            // md5 goes to the adapter alongside the id rather than
                                            // into the item map.
                                            fileAdapter.addItem(item, id, md5);
                                        }
                                        // Example: after the first page the adapter has 10 items,
                                        // so offset becomes 10 and hasMore is true; once a page
                                        // brings the count to 500, hasMore turns false and
                                        // scrolling stops loading.
                                        if (fileAdapter.getItemCount() < maxItems) {
                                            offset += 10;
                                            hasMore = true;
                                        } else
                                            hasMore = false;
                                        loaded = true;
                                    } else {
                                        // An empty first page shows the empty message; an empty
                                        // later page only ends paging.
                                        if (offset == 0)
                                            showError(resources.getString(R.string.general_error, "Files is empty in this Tab"));
                                        else
                                            hasMore = false;
                                    }
                                } else {
                                    if (offset == 0)
                                        showError(resources.getString(R.string.general_error, "Files is empty in this Tab"));
                                    else
                                        hasMore = false;
                                }
                            }
                        } else {
                            // A null response is reported only for the first page and leaves
                            // hasMore unchanged.
                            if (offset == 0)
                                showError(resources.getString(R.string.general_error, "Content Null"));
                        }
                    } catch (JSONException e) {
                        if (offset == 0)
                            showError(resources.getString(R.string.general_error, e.getMessage()));
                    }

                }

            });
            // Starts the request; its result arrives through the callback above.
            callback.execute();

        }
    }

    private void showError(String errorMessage) {
        if (progress != null)
            progress.dismissProgress();

        // Hides the list and shows the info panel with the message; loadFiles reverses this.
        scrollView.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        infoText.setText(errorMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_list_file, container, false);

        resources = getResources();
        AppHelper HP = new AppHelper(getActivity());
        progress = new ProgressHelper(getActivity());
        AppPreferences AP = new AppPreferences(getActivity());

        infoLayout = root.findViewById(R.id.info);
        infoText = root.findViewById(R.id.textinfo);

        RecyclerView recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The enclosing NestedScrollView does the scrolling, and its listener drives paging.
        recyclerView.setNestedScrollingEnabled(false);

        scrollView = root.findViewById(R.id.nestedScroll);
        swipeRefresh = root.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh stays disabled unless arguments are present.
        swipeRefresh.setEnabled(false);
        Bundle extra = getArguments();

        fileItems = new ArrayList<>();
        AdManager adManager = new AdManager(getActivity());

        // The adapter is given fileItems; new results reach it through addItem.
        fileAdapter = new FileResultsAdapter(getActivity(), fileItems, resources, HP,adManager,AP);
        recyclerView.setAdapter(fileAdapter);

        // Without arguments there is nothing to query, so the error panel is shown and neither
        // refresh nor paging is set up.
        if (extra != null) {
            swipeRefresh.setEnabled(true);
            contentType = extra.getString("contentType");
            sortOrder = extra.getString("sortOrder");
            // Only one of categoryId and fileType is read, matching the query loadFiles will
            // build.
            if (Strings.CI.equals(contentType, "category"))
                categoryId = extra.getInt("catId", 0);
            else
                fileType = extra.getString("filetype");

            // Only the tab at position 0 loads as soon as its view is created; others rely on
            // loadIfNeeded.
            int position = extra.getInt("position", 0);

            if (!loading && !loaded && position == 0)
                loadFiles();

            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refresh starts over at offset 0 with an empty adapter; the spinner is
                    // stopped at once because the progress helper shows the fetch instead.
                    offset = 0;
                    swipeRefresh.setRefreshing(false);
                    fileAdapter.clearItems();
                    fileAdapter.notifyDataSetChanged();
                    loadFiles();
                }
            });

            if (scrollView != null) {
                scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // diff is the distance from the visible bottom to the end of the content;
                        // for example, content bottom 2000, view height 800 and scrollY 1200 give
                        // 0, the bottom.
                        int diff = (v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY()));

                        // Load the next page once scrolled to the bottom
                        if (diff == 0 && hasMore && !fetching) {
                            loadFiles();
                        }
                    }

                });
            }
        } else
            showError(resources.getString(R.string.general_error, "Bundle Null"));

        return root;
    }

    public void loadIfNeeded() {
        // Skipped while a request is running or after the first page has loaded, so repeated calls
        // do not reload.
        if (!loading && !loaded) {
            loadFiles();
        }
    }

}
