/*
 * Adapts a growing list of file search results, held as string maps, to RecyclerView rows, with a
 * banner ad row after every ten rows. Callers append through addItem, which drops rows whose id is
 * null, empty or already seen and inserts the ad marker maps. Binding then picks the ad or the
 * file look for each row by that marker. A file row shows its name, an icon or thumbnail, modified
 * time, size and hits, and a tap opens ViewFiles with the file id. All rows share the
 * adapter_search_file layout, and each holder toggles between its ad container and its ripple
 * area.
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
import com.facebook.ads.AdSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.commons.lang3.Strings;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SearchFileAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final AppHelper helper;
    private final Resources resources;
    private final Activity activity;
    /**
     * Fills the ad container of marker rows with a banner.
     */
    private final AdManager adLoader;

    /**
     * Ids already appended. Each addItem scans it, so an id repeated across result pages is
     * skipped.
     */
    private final ArrayList<String> seenIds;
    /**
     * The caller's list, not a copy; addItem appends to it directly.
     */
    private ArrayList<HashMap<String, String>> items;
    private final AppPreferences settings;

    /**
     * The context is cast to Activity, so it must be one or construction throws
     * ClassCastException.
     */
    public SearchFileAdapter(Context context, ArrayList<HashMap<String, String>> items, AppHelper helper, Resources res, AdManager adManager, AppPreferences selectedSettings) {
        this.context = context;
        this.helper = helper;
        resources = res;
        this.items = items;
        adLoader = adManager;
        activity = (Activity) context;
        settings = selectedSettings;
        seenIds = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so viewType is ignored and every row gets the same layout.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes SearchFileHolder instances.
        bindFileHolder((SearchFileHolder) holder, position);
    }

    public void bindFileHolder(SearchFileHolder holder, int position) {
        HashMap<String, String> data = items.get(position);

        // Rows whose content value is adcontent, ignoring case, are the markers added by addItem.
        // The file area is hidden so a recycled holder shows no stale file data.
        if (Strings.CI.equals(data.get("content"), "adcontent")) {
            holder.rippleView.setVisibility(View.GONE);
            holder.adView.setVisibility(View.VISIBLE);
            adLoader.addBannerAd(holder.adView, AdSize.BANNER_HEIGHT_50);
        } else {
            // Visibility is reset both ways because a recycled holder may last have shown an ad.
            holder.rippleView.setVisibility(View.VISIBLE);
            holder.adView.setVisibility(View.GONE);
            
            final String fileId = data.get("id");
            String fileName = data.get("name");
            // size must be a decimal string. Long.valueOf throws NumberFormatException on a
            // missing or non-numeric value.
            Long fileSize = Long.valueOf(data.get("size"));
            String fileTime = data.get("modified");
            String fileType = data.get("mimeType");
            String fileThumb = data.get("thumbnailUrl");

            String hits = data.get("hits");
            // A missing hits value prints as 0.
            if (hits == null) {
                hits = "0";
            }

            holder.nameView.setText(fileName);

            /*load the icon*/
            FileIconResolver iconResolver = new FileIconResolver(context, fileName, fileType, false);
            // The resolver's name is then looked up as a drawable in this package. getIdentifier
            // returns 0 when no such resource exists.
            String iconName = iconResolver.getIconName();

            /*find the drawable resources*/
            int iconId = context.getResources().getIdentifier(
                    iconName,
                    "drawable",
                    context.getPackageName());

            // thumbnailUrl must be present, since isEmpty is called on it. A non-empty URL is
            // loaded only when the image-icon setting is on, cropped to 54 by 54 with the type
            // icon as placeholder.
            if(!fileThumb.isEmpty() && settings.isImageIcon()) {
                Glide.with(context)
                    .load(fileThumb)
                    .centerCrop()
                    .override(54, 54)
                    .placeholder(iconId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbView);

            } else {
                /*load the icon*/
                if (iconId != 0) {
                    holder.thumbView.setImageResource(iconId);
                } else {
                    holder.thumbView.setImageResource(R.drawable.file_unknown);
                }
            }

            //process the date
            DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getDefault());
            // The HH field is the 24-hour clock, so 14:05 and 02:05 print apart.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss");
            // Joda parses the modified string as an ISO-8601 instant and shifts it into the device
            // zone. A string in another format throws IllegalArgumentException.
            DateTime fileTimex = new DateTime(fileTime, zone);
            // Prints day-month-year and time in the device zone.
            String date_modified = formatter.withZone(zone).print(fileTimex);

            //format the text
            String size = helper.formatFileSize(fileSize);
            holder.nameView.setText(fileName);
            // The info line fills search_4shared_fileinfo with date, formatted size and hits, in
            // that order.
            holder.infoView.setText(
                resources.getString(
                    R.string.search_4shared_fileinfo,
                    date_modified,
                    size,
                    hits
                )
            );

            // Each bind installs a new listener that captures this row's id, replacing the one
            // left from the holder's previous row.
            holder.rippleView.setOnRippleCompleteListener(
                new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        /*open the selected file*/
                        Intent viewFiles = new Intent(context, ViewFiles.class);
                        viewFiles.putExtra("fileid", fileId);
                        activity.startActivity(viewFiles);
                        activity.overridePendingTransition(
                                R.anim.slid_in,
                                R.anim.slid_out);
                    }
                }
            );
        }
    }

    public void addItem(HashMap<String, String> data, String itemId) {
        // Null, empty and repeated ids are dropped. For example, adding the same id twice inserts
        // only one row.
        if(itemId == null || itemId.isEmpty() || seenIds.contains(itemId)) {
            return;
        }

        int currentPosition = items.size();
        items.add(currentPosition, data);
        // Notifying just the tail position lets the RecyclerView add one row instead of rebinding
        // the whole list.
        notifyItemInserted(currentPosition);

        seenIds.add(itemId);
        // The count includes earlier ad rows: with ten results the list holds 10 rows and gets its
        // first ad as row 11, announced like the row.
        if (items.size() % 10 == 0) {
            // The marker holds only content set to adcontent, and binding checks it before any
            // file field is read.
            HashMap<String, String> map = new HashMap<>();
            map.put("content", "adcontent");

            currentPosition = items.size();
            items.add(currentPosition, map);
            notifyItemInserted(currentPosition);
        }
    }

    /**
     * Caches the row's views once per inflation so binding does not search the layout again.
     */
    public static class SearchFileHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbView;
        private final TextView nameView;
        private final LinearLayout adView;
        private final RippleView rippleView;
        private final TextView infoView;

        public SearchFileHolder(View itemView) {
            super(itemView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleview);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            infoView = (TextView) itemView.findViewById(R.id.info);
            adView = (LinearLayout) itemView.findViewById(R.id.fbads);
        }
    }

    public SearchFileHolder createHolder(ViewGroup parent,int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_search_file, parent, false);

        return new SearchFileHolder(v);
    }

}
