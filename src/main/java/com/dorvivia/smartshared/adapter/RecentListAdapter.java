/*
 * Shows recently seen files in a RecyclerView from string maps with fileid, name, thumb, info and
 * icon keys, or a marker map whose content is ads. addItem appends each row without any repeat
 * check and adds an ad marker once the size reaches a multiple of ten. bindItem shows the ad
 * container for marker rows. For file rows it shows a thumbnail when one exists and the image-icon
 * setting is on, else the named icon drawable, and a tap opens ViewFiles with the file id.
 */
package com.dorvivia.smartshared.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.RippleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;

public class RecentListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final Activity activity;

    /**
     * Caller's list, held by reference, so addItem appends to it directly.
     */
    private final ArrayList<HashMap<String, String>> items;

    private final AdManager adLoader;
    private final AppPreferences settings;

    public RecentListAdapter(Context context, ArrayList<HashMap<String, String>> items, AdManager adLoader, AppPreferences settings) {

        this.context = context;
        this.items = items;
        this.adLoader = adLoader;
        this.settings = settings;

        // Context must be an Activity; the cast fails with ClassCastException otherwise.
        activity = (Activity) context;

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
     * One layout for ad and file rows; viewType is not used.
     */
    public RecentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflating the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_recent_list, parent, false);

        return new RecentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RecentViewHolder)holder, position);
    }

    public void bindItem(RecentViewHolder holder, int position) {

        // Object holding the data
        HashMap<String, String> data = items.get(position);

        // This adapter marks ads with content ads, not adcontent as the other list adapters do, so
        // the two markers are not interchangeable.
        if (Strings.CI.equals(data.get("content"), "ads")) {

            holder.adContainer.setVisibility(View.VISIBLE);
            holder.rippleView.setVisibility(View.GONE);

            adLoader.addBannerAd(holder.adContainer, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            // Returning here keeps the file fields below from being read for an ad row, which
            // carries only the content key.
            return;
        }

        holder.adContainer.setVisibility(View.GONE);
        holder.rippleView.setVisibility(View.VISIBLE);

        final String fileId = data.get("fileid");
        String fileName = data.get("name");
        String fileThumb = data.get("thumb");
        String fileInfo = data.get("info");
        String fileIcon = data.get("icon");

        // Set default image on their respective image view
        int thumbnailId = context.getResources().getIdentifier(fileIcon, "drawable", context.getPackageName());

        // Has thumbnail and thumbnail option is enabled
        if (!fileThumb.isEmpty() && settings.isImageIcon()) {

            // Load thumbnails
            Glide.with(context).load(fileThumb).centerCrop().override(54, 54).placeholder(thumbnailId != 0 ? thumbnailId : R.drawable.file_unknown).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
        }
        else {
            // Set the thumbnail if exists
            if (thumbnailId != 0) {
                // getIdentifier gave 0 if icon names no drawable; that value selects file_unknown
                // here and as Glide's placeholder above.
                holder.thumbnail.setImageResource(thumbnailId);
            }
            // Otherwise set default icon
            else {
                holder.thumbnail.setImageResource(R.drawable.file_unknown);
            }
        }

        // name and info are shown as stored; no date or size formatting happens in this adapter.
        holder.nameText.setText(fileName);
        holder.infoText.setText(fileInfo);

        // fileId is final so the listener can capture it; a tap opens ViewFiles with the fileid
        // extra and applies the slide animations.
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

    /**
     * Appends a row and notifies the single insertion; there is no key check, so adding the same
     * map twice gives two rows.
     */
    public void addItem(HashMap<String, String> item) {

        int location = this.items.size();
        this.items.add(location, item);

        this.notifyItemInserted(location);

        // An ad entry follows every tenth item
        if (this.items.size() % 10 == 0) {
            // Earlier ad rows count toward the size: with nine rows, the tenth brings it to 10 and
            // an ad goes to index 10; nine more rows reach 20 and the next ad.
            HashMap<String, String> result = new HashMap<String, String>();
            result.put("content", "ads");
            location = this.items.size();
            this.items.add(location, result);
            this.notifyItemInserted(location);
        }

    }


    /**
     * Item view holder
     */
    public static class RecentViewHolder extends RecyclerView.ViewHolder {

        private final RippleView rippleView;

        // Each data item have the following views
        private final ImageView thumbnail;
        private final TextView nameText;
        private final TextView infoText;

        /**
         * Ad slot, visible only for ads rows.
         */
        private final LinearLayout adContainer;

        public RecentViewHolder(View itemView) {
            super(itemView);

            rippleView = (RippleView) itemView.findViewById(R.id.rippleview);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumb);
            nameText = (TextView) itemView.findViewById(R.id.name);
            infoText = (TextView) itemView.findViewById(R.id.info);
            adContainer = (LinearLayout) itemView.findViewById(R.id.fbads);
        }

    }

}
