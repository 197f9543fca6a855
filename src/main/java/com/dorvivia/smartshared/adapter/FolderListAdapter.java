/*
 * Lists a folder's contents in a RecyclerView, each row a string map whose content value, compared
 * case-insensitively, is folder, files or adcontent. addItem appends rows, skips repeated keys and
 * adds an ad marker whenever the size reaches a multiple of ten, and bindItem picks one of three
 * branches from the content value. Folder rows show a description or, without one, the modified
 * time and child and file counts. Public folders open ViewFolder, while private ones only show a
 * toast. File rows load a thumbnail or a resolved icon and open ViewFiles when tapped.
 */
package com.dorvivia.smartshared.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.ViewFiles;
import com.dorvivia.smartshared.activity.ViewFolder;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.FileIconResolver;
import com.dorvivia.smartshared.utils.RippleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.lang3.Strings;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class FolderListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final Activity activity;

    /**
     * Keys accepted by addItem; there is no name filter here, so two rows may share a name.
     */
    private final ArrayList<String> addedKeys;
    /**
     * The caller's list, held by reference, so addItem changes it as well.
     */
    private final ArrayList<HashMap<String, String>> items;

    private final AppHelper sizeFormatter;
    private final Resources resources;
    private final AdManager adLoader;
    private final AppPreferences settings;

    public FolderListAdapter(Context context, ArrayList<HashMap<String, String>> items, AppHelper sizeFormatter, Resources resources, AdManager adLoader, AppPreferences settings) {

        this.context = context;
        this.items = items;
        this.sizeFormatter = sizeFormatter;
        this.resources = resources;
        this.adLoader = adLoader;
        this.settings = settings;

        // Rows launch activities through this cast; a context that is not an Activity throws
        // ClassCastException.
        activity = (Activity) context;

        addedKeys = new ArrayList<String>();

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Folders, files and ads all use the same file-list layout; viewType is not consulted.
     */
    public FolderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflating the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_file_list, parent, false);

        return new FolderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FolderViewHolder)holder, position);
    }

    /**
     * Each branch sets the visibility of both the ripple row and the ad container, since holders
     * are recycled across row kinds.
     */
    public void bindItem(final FolderViewHolder holder, int position) {

        // Object holding the data
        HashMap<String, String> data = items.get(position);

        // A null content value matches none of the branches, because Strings.CI.equals treats null
        // as equal only to null.
        final String contentType = data.get("content");

        // Content is a folder
        if (Strings.CI.equals(contentType, "folder")) {

            holder.rippleView.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);

            String folderAccess = data.get("access");

            String dataNumChild = data.get("numChildren");
            // Missing or empty counts become 0; any other value must be a whole number, or
            // Integer.parseInt throws.
            final int numChildren = (dataNumChild == null || dataNumChild.isEmpty()) ? 0 : Integer.parseInt(dataNumChild);
            String dataNumFiles = data.get("numFiles");
            final int numFiles = (dataNumFiles == null || dataNumFiles.isEmpty()) ? 0 : Integer.parseInt(dataNumFiles);
            final String folderId = data.get("id");
            final String folderName = data.get("name");
            String folderDescription = data.get("description");

            // Format the timestamp
            String dataLastModified = data.get("modified");
            // The modified value is parsed by Joda into an instant and printed in the device's
            // default zone.
            final DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
            // The pattern uses HH, the 24-hour clock, so 13:05 and 01:05 print apart.
            String formatedTime = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(timeZone).print(new DateTime(dataLastModified, timeZone));

            // Set data to view objects
            holder.nameText.setText(folderName);

            // Set description if not null
            if (folderDescription != null && !folderDescription.isEmpty()) {
                // A non-empty description replaces the statistics line entirely.
                holder.infoText.setText(folderDescription);
            }
            // Otherwise set statistics data
            else {
                // viewfolder_listinfo gets the formatted time, child count and file count as its
                // three arguments.
                holder.infoText.setText(resources.getString(R.string.viewfolder_listinfo, formatedTime, String.valueOf(numChildren), String.valueOf(numFiles)));
            }

            // For public folders
            if (Strings.CI.equals((folderAccess == null || folderAccess.isEmpty() ? "public" : folderAccess), "public")) {

                holder.thumbnail.setImageResource(R.drawable.folder_public_shared);

                // A tap on a public folder opens ViewFolder with this folder's id under the
                // parentId extra.
                holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {
                        Intent intent = new Intent(context, ViewFolder.class);
                        intent.putExtra("parentId", folderId);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }

                });

            }
            // For private folder
            else {

                holder.thumbnail.setImageResource(R.drawable.folder_private_shared);

                // Private folders are not opened; the tap only shows the viewfolder_isprivate
                // text, filled with the folder id, as a long toast.
                holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                    @Override
                    public void onComplete(RippleView rippleView) {

                        Toast.makeText(context, resources.getString(R.string.viewfolder_isprivate, folderId), Toast.LENGTH_LONG).show();

                    }

                });

            }

        }
        // Content is a file
        else if (Strings.CI.equals(contentType, "files")) {

            holder.rippleView.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);

            final String fileId = data.get("id");
            String fileName = data.get("name");
            // size must parse as a long, and a missing value makes Long.valueOf throw; hits
            // defaults to 0.
            Long fileSize = Long.valueOf(data.get("size"));
            String fileDate = data.get("modified");
            String fileMimeType = data.get("mimeType");
            String thumbnailUrl = data.get("thumbnailUrl");
            String hits = data.get("hits");

            hits = (hits == null) ? "0" : hits;

            FileIconResolver iconResolver = new FileIconResolver(context, fileName, fileMimeType, false);
            String thumbname = iconResolver.getIconName();
            // A result of 0 means no drawable has the resolved name; the branch below then falls
            // back to file_unknown unless a thumbnail is loaded.
            int thumbId = context.getResources().getIdentifier(thumbname, "drawable", context.getPackageName());
            // Has thumbnail and thumbnail option is enabled
            if (!thumbnailUrl.isEmpty() && settings.isImageIcon()) {

                // Load thumbnails only if it is enabled in the settings
                Glide.with(context).load(thumbnailUrl).centerCrop().override(54, 54).placeholder(thumbId).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
            }
            else {
                // Set the thumbnail if exists
                if (thumbId != 0) {
                    holder.thumbnail.setImageResource(thumbId);
                }
                // Otherwise set default icon
                else {
                    holder.thumbnail.setImageResource(R.drawable.file_unknown);
                }

            }

            // Format the timestamp
            DateTimeZone timeZone = DateTimeZone.forTimeZone(TimeZone.getDefault());
            // Same format and zone as folder rows, so folders and files in one list show times the
            // same way.
            String formattedDate = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(timeZone).print(new DateTime(fileDate, timeZone));

            String formattedSize = sizeFormatter.formatFileSize(fileSize);

            holder.nameText.setText(fileName);
            holder.infoText.setText(resources.getString(R.string.viewfolder_fileinfo, formattedDate, formattedSize, hits));

            // Tapping a file opens ViewFiles with the file id under the fileid extra.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent = new Intent(context, ViewFiles.class);
                    intent.putExtra("fileid", fileId);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }

            });
        }
        else if (Strings.CI.equals(contentType, "adcontent")) {

            holder.rippleView.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);

            // Hands the container to the ad loader with a banner 50 high each time an ad row
            // binds.
            adLoader.addBannerAd(holder.adContainer, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        }

    }

    /**
     * Appends one row unless its key is null, empty or already accepted, and notifies the
     * RecyclerView of the single insertion.
     */
    public void addItem(HashMap<String, String> item, String key) {

        if (key == null || key.isEmpty() || addedKeys.contains(key)) {
            return;
        }

        int location = this.items.size();
        this.items.add(location, item);

        this.notifyItemInserted(location);

        addedKeys.add(key);

        // An ad entry follows every tenth item
        if (this.items.size() % 10 == 0) {
            // The size includes earlier ad rows: adding the tenth row appends an ad at index 10,
            // and the next ad comes at index 20, after nine more rows.
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("content", "adcontent");
            location = this.items.size();
            this.items.add(location, result);
            this.notifyItemInserted(location);
        }

    }


    /**
     * Item view holder
     */
    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        private final RippleView rippleView;

        // Each data item have the following views
        private final ImageView thumbnail;
        private final TextView nameText;
        private final TextView infoText;

        /**
         * Shown instead of the row for adcontent entries.
         */
        private final LinearLayout adContainer;

        public FolderViewHolder(View itemView) {
            super(itemView);

            rippleView = (RippleView) itemView.findViewById(R.id.rippleview);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumb);
            nameText = (TextView) itemView.findViewById(R.id.name);
            infoText = (TextView) itemView.findViewById(R.id.info);
            adContainer = (LinearLayout) itemView.findViewById(R.id.fbads);

        }

    }

}
