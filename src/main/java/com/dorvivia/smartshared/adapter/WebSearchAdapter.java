/*
 * Adapts web search results, held as string maps, to RecyclerView rows, with a banner ad row after
 * every ten rows. addItem appends results whose id is non-null, non-empty and unseen, then may
 * insert an ad marker map keyed by dataType. Binding branches on that key. A result row shows its
 * title, URL and a type icon or thumbnail, and a tap hands the URL to SharedUrlHandler. Rows use
 * the same adapter_search_file layout as the file search adapter.
 */
package com.dorvivia.smartshared.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.RippleView;
import com.dorvivia.smartshared.utils.SharedUrlHandler;
import com.facebook.ads.AdSize;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;

public class WebSearchAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final Activity activity;
    private final AdManager adLoader;
    private final AppPreferences settings;
    private ArrayList<HashMap<String, String>> items;

    /**
     * Ids already appended. addItem ignores any id found here.
     */
    private final ArrayList<String> seenIds;

    public WebSearchAdapter(
        Context context,
        ArrayList<HashMap<String, String>> items,
        AdManager adManager,
        AppPreferences selectedSettings
    ) {
        this.context = context;
        adLoader = adManager;
        this.items = items;
        settings = selectedSettings;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        seenIds = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes WebResultHolder instances.
        bindResultHolder((WebResultHolder) holder, position);
    }

    public void bindResultHolder(WebResultHolder holder, int position) {
        HashMap<String, String> data = items.get(position);

        // Here the marker key is dataType, not content, matching what addItem writes into ad rows.
        if (Strings.CI.equals(data.get("dataType"), "adcontent")) {
            holder.rippleView.setVisibility(View.GONE);
            holder.adView.setVisibility(View.VISIBLE);
            adLoader.addBannerAd(holder.adView, AdSize.BANNER_HEIGHT_50);
        } else {
            // Visibility is reset both ways because a recycled holder may last have shown an ad.
            holder.rippleView.setVisibility(View.VISIBLE);
            holder.adView.setVisibility(View.GONE);

            // Missing keys yield null, and setText shows nothing for a null title or URL.
            final String url = data.get("unescapedUrl");
            final String type = data.get("filetype");
            final String thumb = data.get("thumb");
            final String name = data.get("titleNoFormatting");

            /*title text*/
            holder.nameView.setText(name);

            /*content text*/
            holder.infoView.setText(url);

            /*get the file type icon*/
            int filetype = 0;
            // The filetype value is used directly as a drawable name in this package.
            if (type != null && !type.isEmpty()) {
                filetype = activity.getResources().getIdentifier(type, "drawable", activity.getPackageName());
            }

            // A missing type or an unknown drawable name leaves 0, which falls back to
            // file_unknown.
            if (filetype == 0) {
                filetype = R.drawable.file_unknown;
            }

            // A null thumb is allowed here. The thumbnail loads only when the image-icon setting
            // is on, cropped to 54 by 54 with the type icon as placeholder.
            if (thumb != null && !thumb.isEmpty() && settings.isImageIcon()) {
                Glide.with(context)
                    .load(thumb)
                    .centerCrop()
                    .override(54, 54)
                    .placeholder(filetype)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.thumbView);
            } else {
                holder.thumbView.setImageResource(filetype);
            }

            /*handle open urls*/
            holder.rippleView.setOnRippleCompleteListener(
                new RippleView.OnRippleCompleteListener() {
                    @Override
                    public void onComplete(RippleView rippleView) {
                        // A fresh handler on each tap receives the URL captured at bind time.
                        SharedUrlHandler urlHandler = new SharedUrlHandler(context);
                        urlHandler.setUrl(url);
                        urlHandler.openUrl();
                    }
                }
            );
        }
    }

    public void addItem(HashMap<String, String> data, String itemId) {
        // Null, empty and repeated ids are dropped without touching the list.
        if(itemId == null || itemId.isEmpty() || seenIds.contains(itemId)) {
            return;
        }

        int currentPosition = items.size();
        items.add(currentPosition, data);
        // Only the tail position is announced, so existing rows are not rebound.
        notifyItemInserted(currentPosition);

        seenIds.add(itemId);
        // The size includes earlier ad rows, so ads land at rows 11, 21, 31 and so on.
        if (items.size() % 10 == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("dataType", "adcontent");

            currentPosition = items.size();
            items.add(currentPosition, map);
            notifyItemInserted(currentPosition);
        }
    }

    /**
     * Caches the row's views once per inflation for reuse on each bind.
     */
    public static class WebResultHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbView;
        private final TextView nameView;
        private final LinearLayout adView;
        private final RippleView rippleView;
        private final TextView infoView;

        public WebResultHolder(View itemView) {
            super(itemView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleview);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            infoView = (TextView) itemView.findViewById(R.id.info);
            adView = (LinearLayout) itemView.findViewById(R.id.fbads);
        }
    }

    public WebResultHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.adapter_search_file, parent, false);

        return new WebResultHolder(v);
    }
}
