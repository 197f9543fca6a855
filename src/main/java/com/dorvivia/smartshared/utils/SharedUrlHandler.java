/*
 * Turns a share link into navigation inside the app: setUrl stores the link and openUrl checks it,
 * strips one recognized host prefix, splits the rest on "/" and uses the first segment to choose
 * the folder, user or file screen, passing the second segment as that screen's id extra. setUrl
 * must run before openUrl, since until then url is null and openUrl only shows a toast. Each
 * rejected link ends in a long toast instead of navigation.
 */
package com.dorvivia.smartshared.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.ViewFiles;
import com.dorvivia.smartshared.activity.ViewFolder;
import com.dorvivia.smartshared.activity.ViewUsers;

import org.apache.commons.lang3.Strings;

/**
 * SharedUrlHandler
 * Parses a 4shared URL and opens the matching screen of the application.
 *
 */
public class SharedUrlHandler {

    /**
     * Same object as context, cast once so overridePendingTransition can follow each startActivity
     * call.
     */
    private final Activity activity;
    private final Context context;
    /**
     * Link read by openUrl; stays null until setUrl is called.
     */
    private String url;

    /**
     * Receive the Context
     * @param context  Activity Context
     */
    public SharedUrlHandler(Context context) {
        this.context = context;
        // Throws ClassCastException when the given context is not an Activity, such as an
        // application context.
        activity = (Activity) this.context;
    }

    /**
     * Open the set URL as a folder, user or file screen, depending on its path.
     */
    public void openUrl() {
        // Null and empty links get separate messages before any prefix matching is tried.
        if (url == null) {
            Toast.makeText(context, context.getResources().getString(R.string.validurl_urlnull), Toast.LENGTH_LONG).show();
        } else if (url.isEmpty()) {
            Toast.makeText(context, context.getResources().getString(R.string.validurl_urlempty), Toast.LENGTH_LONG).show();
        } else {
            // Stays null when no prefix matches, which skips the routing block below after the
            // "not recognized" toast.
            String id = null;
            // Matching is case-sensitive, so an upper-case scheme or host falls through to the
            // "not recognized" branch.
            if (Strings.CS.startsWith(url, "http://www.4shared.com/")) {
                id = url.replace("http://www.4shared.com/", "");

            } else if (Strings.CS.startsWith(url, "https://www.4shared.com/")) {
                id = url.replace("https://www.4shared.com/", "");

            } else if (Strings.CS.startsWith(url, "http://4shared.com/")) {
                id = url.replace("http://4shared.com/", "");

            } else if (Strings.CS.startsWith(url, "https://4shared.com/")) {
                id = url.replace("https://4shared.com/", "");

            } else if (Strings.CS.startsWith(url, "4shared.com/")) {
                // Bare host with no scheme; the forms with a scheme were already tested above.
                id = url.replace("4shared.com/", "");

            } else if (Strings.CS.startsWith(url, "http://www.4shared.tech/")) {
                id = url.replace("http://www.4shared.tech/", "");

            } else if (Strings.CS.startsWith(url, "https://www.4shared.tech/")) {
                id = url.replace("https://www.4shared.tech/", "");

            } else if (Strings.CS.startsWith(url, "http://4shared.tech/")) {
                id = url.replace("http://4shared.tech/", "");

            } else if (Strings.CS.startsWith(url, "https://4shared.tech/")) {
                id = url.replace("https://4shared.tech/", "");

            } else if (Strings.CS.startsWith(url, "4shared.tech/")) {
                id = url.replace("4shared.tech/", "");

            } else {
                //Not a 4shared URL
                Toast.makeText(context, context.getResources().getString(R.string.validurl_urlnotshared, url), Toast.LENGTH_LONG).show();
            }

            //Known host prefix was removed
            if (id != null) {
                // For example an id of "folder/abc123/Name" splits into ["folder", "abc123",
                // "Name"] and opens the folder screen with parentId "abc123".
                String[] cutter = id.split("/");

                // A first segment of "q" is rejected before the length check, whatever follows it.
                if (Strings.CS.equals(cutter[0], "q")) {
                    Toast.makeText(context, context.getResources().getString(R.string.validurl_urlnotdirect, url), Toast.LENGTH_LONG).show();
                } else if (cutter.length < 2) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(R.string.validurl_urlnotdirect, url),
                            Toast.LENGTH_LONG).show();
                } else if (Strings.CS.equals(cutter[0], "folder") || Strings.CS.equals(cutter[0], "all-images") || Strings.CS.equals(cutter[0], "playlist") || Strings.CS.equals(cutter[0], "dir")) { //folder link
                    Intent intent = new Intent(context, ViewFolder.class);
                    intent.putExtra("parentId", cutter[1]);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                } else if (Strings.CS.equals(cutter[0], "u")) { //user link
                    Intent intent = new Intent(context, ViewUsers.class);
                    intent.putExtra("ownerId", cutter[1]);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                } else { //file link
                    Intent intent = new Intent(context, ViewFiles.class);
                    intent.putExtra("fileid", cutter[1]);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }

            }
        }
    }

    /**
     * Set the URL to open
     * @param url the URL to open
     */
    public void setUrl(String url) {
        // No checks happen here; openUrl validates the link when it runs.
        this.url = url;
    }
}
