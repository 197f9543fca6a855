/*
 * Shows file search results in a RecyclerView, each row a string map with keys such as id, name,
 * size, modified, mimeType, thumbnailUrl and hits, or a marker map whose content is adcontent.
 * addItem appends rows one at a time, drops repeats by key or name, and appends an ad marker
 * whenever the list size reaches a multiple of ten. Every row uses one layout holding both a file
 * row and an ad container, and bindItem picks which is visible. Tapping a file row opens ViewFiles
 * with the file id.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.ViewFiles;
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

public class FileResultsAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final Activity activity;

    private final Resources resources;
    /**
     * Keys and names of rows accepted by addItem, used to reject repeats; ad rows are not recorded
     * here.
     */
    private final ArrayList<String> addedKeys;
    private final ArrayList<String> addedNames;
    private final AppHelper sizeFormatter;
    private final AppPreferences settings;

    /**
     * Held by reference, not copied, so addItem and clearItems change the caller's list too.
     */
    private ArrayList<HashMap<String, String>> items;

    private final AdManager adLoader;


    public FileResultsAdapter(Context context, ArrayList<HashMap<String, String>> items, Resources resources, AppHelper sizeFormatter, AdManager adLoader, AppPreferences settings) {

        this.context = context;
        this.resources = resources;
        this.items = items;
        this.sizeFormatter = sizeFormatter;
        this.adLoader = adLoader;
        this.settings = settings;

        // Rows start activities and set transitions through this cast, so constructing with a
        // non-Activity context throws ClassCastException.
        activity = (Activity) context;

        addedKeys = new ArrayList<String>();
        addedNames = new ArrayList<String>();

    }

    /**
     * Appends one result row and notifies the RecyclerView of that single insertion. A row is
     * dropped when its key is null or empty, when the key was accepted before, or when its name
     * was accepted before, even under a different key.
     */
    public void addItem(HashMap<String, String> item, String key, String name) {

        if (key == null || key.isEmpty() || addedKeys.contains(key) || addedNames.contains(name)) {
            return;
        }

        int location = this.items.size();
        this.items.add(location, item);

        this.notifyItemInserted(location);

        addedKeys.add(key);
        addedNames.add(name);

        // An ad entry follows every tenth item
        if (this.items.size() % 10 == 0) {
            // The size counts earlier ad rows, so the first ad follows ten results and each later
            // one nine: with 9 rows, adding a tenth makes the size 10, an ad goes to index 10, and
            // the next ad lands at index 20 after nine more results.
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("content", "adcontent");
            location = this.items.size();
            this.items.add(location, result);
            this.notifyItemInserted(location);
        }

    }

    /**
     * Ad and file rows share this layout whatever viewType is; they differ only in which child is
     * visible.
     */
    public FileResultViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflating the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_file_list, parent, false);

        return new FileResultViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FileResultViewHolder)holder, position);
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
     * Empties the rows and both repeat filters together, so earlier keys and names are accepted
     * again; no change notification is sent from here.
     */
    public void clearItems() {

        addedKeys.clear();
        items.clear();
        addedNames.clear();
    }

    /**
     * Ad and file rows share holders, so each branch sets both the ad container and the ripple
     * row, otherwise a recycled holder could keep the previous row's visibility.
     */
    public void bindItem(FileResultViewHolder holder, int position) {

        // Object holding the data
        HashMap<String, String> data = items.get(position);

        if (Strings.CI.equals(data.get("content"), "adcontent")) {

            holder.adContainer.setVisibility(View.VISIBLE);
            holder.rippleView.setVisibility(View.GONE);

            // The container is handed to the ad loader with a banner 50 high on every bind of an
            // ad row.
            adLoader.addBannerAd(holder.adContainer, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        }
        // File content is set here
        else {

            holder.adContainer.setVisibility(View.GONE);
            holder.rippleView.setVisibility(View.VISIBLE);

            final String fileId = data.get("id");
            String fileName = data.get("name");
            // size must be a decimal number; a missing or non-numeric value makes Long.valueOf
            // throw.
            Long fileSize = Long.valueOf(data.get("size"));
            String fileDate = data.get("modified");
            String fileMimeType = data.get("mimeType");
            String thumbnailUrl = data.get("thumbnailUrl");
            String hits = data.get("hits");

            hits = (hits == null) ? "0" : hits;

            holder.nameText.setText(fileName);

            FileIconResolver iconResolver = new FileIconResolver(context, fileName, fileMimeType, false);
            String thumbname = iconResolver.getIconName();
            // getIdentifier returns 0 when no drawable has the resolved icon name, which the
            // fallback below turns into file_unknown.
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
            // HH is the 24-hour clock, so afternoon times stay apart from morning ones.
            String formattedDate = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(timeZone).print(new DateTime(fileDate, timeZone));

            String formattedSize = sizeFormatter.formatFileSize(fileSize);

            holder.nameText.setText(fileName);
            // The viewfolder_fileinfo string takes the date, formatted size and hit count as its
            // three arguments, in that order.
            holder.infoText.setText(resources.getString(R.string.viewfolder_fileinfo, formattedDate, formattedSize, hits));

            // fileId is final so the anonymous listener can capture it; a tap opens ViewFiles with
            // it under the fileid extra, then applies the slide animations.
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

    }

    /**
     * Item view holder
     */
    public static class FileResultViewHolder extends RecyclerView.ViewHolder {

        private final RippleView rippleView;

        // Each data item have the following views
        private final ImageView thumbnail;
        private final TextView nameText;
        private final TextView infoText;

        private final LinearLayout adContainer;

        public FileResultViewHolder(View itemView) {
            super(itemView);

            rippleView = (RippleView) itemView.findViewById(R.id.rippleview);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumb);
            nameText = (TextView) itemView.findViewById(R.id.name);
            infoText = (TextView) itemView.findViewById(R.id.info);
            adContainer = (LinearLayout) itemView.findViewById(R.id.fbads);
        }

    }

}
