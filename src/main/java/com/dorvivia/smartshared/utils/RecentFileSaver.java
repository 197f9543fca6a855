/*
 * Records an opened item in the history store and, for the "file" folder, also reports it through
 * SmartConnection as a sendRecent message.
 */
package com.dorvivia.smartshared.utils;

import android.content.Context;

import com.dorvivia.smartshared.database.HistoryDatabase;

import org.apache.commons.lang3.Strings;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentFileSaver {

    private final Context context;

    private final HistoryDatabase recentStore;

    public RecentFileSaver(Context context) {
        this.context = context;
        recentStore = new HistoryDatabase(context);
    }

    public void saveRecent(String id, String folder, String title, String thumb, String path, String author) {
        // addHistory runs only when refreshHistory reports false.
        if (!recentStore.refreshHistory(id, folder)) {
            recentStore.addHistory(id, folder, title, thumb, path, author);
        }

        // Case is ignored, so "File" also matches; the callback ignores both events.
        if (Strings.CI.equals(folder, "file")) {
            JSONObject jsonRecent = new JSONObject();
            try {
                jsonRecent.put("action", "sendRecent");
                jsonRecent.put("id", id);
                jsonRecent.put("name", title);
                jsonRecent.put("thumb", thumb);
                jsonRecent.put("info", path);
                // author is sent as "icon" and path as "info"; a JSONException skips the report,
                // but history is already saved.
                jsonRecent.put("icon", author);

                new SmartConnection(context, jsonRecent.toString(), new SmartConnection.Callback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(JSONObject result) {

                    }
                }).execute(new String[0]);

            } catch (JSONException ignored) {
            }
        }

    }
}
