/*
 * Shows viewing history in a RecyclerView from string maps that either carry content adcontent or
 * describe an entry by type, name, fileid, info, thumb and icon. bindItem shows the ad container
 * for ad rows and otherwise branches on type: folder rows open ViewFolder and file rows open
 * ViewFiles, both passing the stored fileid. This adapter adds nothing to the list; its content
 * comes entirely from the caller.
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
import com.dorvivia.smartshared.activity.ViewFolder;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.RippleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;

public class HistoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final Activity activity;

    /**
     * Caller's list, held by reference and only read here.
     */
    private final ArrayList<HashMap<String, String>> items;

    private final AdManager adLoader;

    public HistoryAdapter(Context context, ArrayList<HashMap<String, String>> items, AdManager adLoader) {

        this.context = context;
        this.items = items;
        this.adLoader = adLoader;

        // Needed to start activities with slide transitions; a non-Activity context throws
        // ClassCastException here.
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
     * One layout for every row; viewType is ignored.
     */
    public HistoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Inflating the layout
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history, parent, false);

        return new HistoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HistoryViewHolder)holder, position);
    }

    /**
     * Ad rows hide the row and show the ad container; other rows set both back.
     */
    public void bindItem(HistoryViewHolder holder, int position) {

        // Object holding the data
        HashMap<String, String> data = items.get(position);

        // The early return keeps ad rows from reaching the file and folder branches below.
        if (Strings.CI.equals(data.get("content"), "adcontent")) {

            holder.adContainer.setVisibility(View.VISIBLE);
            holder.rippleView.setVisibility(View.GONE);

            adLoader.addBannerAd(holder.adContainer, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            return;
        }

        holder.adContainer.setVisibility(View.GONE);
        holder.rippleView.setVisibility(View.VISIBLE);

        // History rows use the fileid key for both files and folders, where the other adapters
        // read id.
        final String fileId = data.get("fileid");

        String fileType = data.get("type");
        String fileName = data.get("name");
        String fileThumb = data.get("thumb");
        String fileInfo = data.get("info");
        String fileIcon = data.get("icon");

        // type is matched ignoring case; folder rows always get the public-folder icon, whatever
        // their access.
        if (Strings.CI.equals(fileType, "folder")) {
            holder.thumbnail.setImageResource(R.drawable.folder_public_shared);
            // Folder
            if (Strings.CI.equals(fileName, "My 4shared")) {
                // Only a folder whose name equals the fixed label in the check above, ignoring
                // case, gets its id appended after a space, giving name, space, id.
                holder.nameText.setText(fileName + " " + fileId);
            }
            else {
                holder.nameText.setText(fileName);
            }
            holder.infoText.setText(fileInfo);

            // A tap opens ViewFolder with the stored fileid under the parentId extra.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent = new Intent(context, ViewFolder.class);
                    intent.putExtra("parentId", fileId);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }

            });
        }
        else if (Strings.CI.equals(fileType, "file")) {
            // Set default image on their respective image view
            int thumbnailId = context.getResources().getIdentifier(fileIcon, "drawable", context.getPackageName());
            // Set the thumbnail if exists
            if (thumbnailId != 0) {
                // The resolved icon is set first and then stays as Glide's placeholder; a
                // non-empty thumb is loaded over it with no check of the image-icon setting, and
                // thumb must not be null since isEmpty is called on it.
                holder.thumbnail.setImageResource(thumbnailId);
            }
            // Otherwise set default icon
            else {
                holder.thumbnail.setImageResource(R.drawable.file_unknown);
            }

            // Has thumbnail
            if (!fileThumb.isEmpty()) {
                // Load thumbnails
                Glide.with(context).load(fileThumb).centerCrop().override(54, 54).placeholder(thumbnailId != 0 ? thumbnailId : R.drawable.file_unknown).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbnail);
            }

            // File
            holder.nameText.setText(fileName);
            // info is shown as stored, with no formatting here.
            holder.infoText.setText(fileInfo);

            // A tap opens ViewFiles with the fileid extra.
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
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        private final RippleView rippleView;

        // Each data item have the following views
        private final ImageView thumbnail;
        private final TextView nameText;
        private final TextView infoText;

        /**
         * Ad slot, visible only for adcontent rows.
         */
        private final LinearLayout adContainer;

        public HistoryViewHolder(View itemView) {
            super(itemView);

            rippleView = (RippleView) itemView.findViewById(R.id.rippleview);
            thumbnail = (ImageView) itemView.findViewById(R.id.thumb);
            nameText = (TextView) itemView.findViewById(R.id.name);
            infoText = (TextView) itemView.findViewById(R.id.info);
            adContainer = (LinearLayout) itemView.findViewById(R.id.fbads);
        }

    }

}
