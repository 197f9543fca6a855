/*
 * Shows favorites of three kinds (folder, file, user) from string maps, giving each kind its own
 * icon, name, info line and a ripple-tap target. A folder opens ViewFolder with "parentId", a file
 * opens ViewFiles with "fileid", and a user opens ViewUsers with "ownerId", each carrying the
 * row's fileid value. The remove icon asks for confirmation, and Yes deletes the favorite from
 * FavoriteDatabase and from the shared list. The context must be an Activity, because it is cast
 * in the constructor.
 */
package com.dorvivia.smartshared.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.ViewFiles;
import com.dorvivia.smartshared.activity.ViewFolder;
import com.dorvivia.smartshared.activity.ViewUsers;
import com.dorvivia.smartshared.database.FavoriteDatabase;
import com.dorvivia.smartshared.utils.DrawableLoader;
import com.dorvivia.smartshared.utils.RippleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;

public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Activity activity;
    /**
     * The caller's list object, so removals made in confirmRemove change it too.
     */
    private final ArrayList<HashMap<String,String>> items;
    private final FavoriteDatabase favoriteDb;
    private final Resources resources;

    public FavoriteAdapter(Context context,
                           ArrayList<HashMap<String,String>> items,
                           FavoriteDatabase favoriteDb,
                           Resources resources) {
        this.context = context;
        this.items = items;
        this.favoriteDb = favoriteDb;
        this.resources = resources;
        // Throws ClassCastException if context is not an Activity. The activity is used for
        // dialogs, startActivity and transitions.
        activity = (Activity) context;
    }

    /**
     * Looks up each row's child views once per inflated row.
     */
    public static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        private final RippleView rippleView;
        private final ImageView thumbView;
        private final TextView nameView;
        private final TextView infoView;
        private final ImageView removeIcon;

        public FavoriteViewHolder(View view) {
            super(view);
            rippleView = (RippleView) view.findViewById(R.id.rippleview);
            thumbView = (ImageView) view.findViewById(R.id.thumb);
            nameView = (TextView) view.findViewById(R.id.name);
            infoView = (TextView) view.findViewById(R.id.info);
            removeIcon = (ImageView) view.findViewById(R.id.removeIcon);
        }
    }

    /**
     * position is the index captured when the row was bound. Yes deletes the database entry first,
     * then the list row. Close only dismisses.
     */
    private void confirmRemove(final String favoriteId, String name, final int position) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,R.style.AlertDialogStyle);

        String removeMessage = resources.getString(R.string.favorite_remove,name);
        String removeText = resources.getString(R.string.yes);
        String closeText = resources.getString(R.string.close);

        builder.setMessage(removeMessage);
        builder.setPositiveButton(removeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                favoriteDb.deleteFavorite(favoriteId);
                // A position the list no longer has (its row was removed by another dialog) is
                // left alone.
                if (position < items.size()) {
                    items.remove(position);
                    // notifyItemRemoved is skipped for index 0 or an emptied list.
                    // notifyDataSetChanged below redraws all rows either way.
                    if (getItemCount() != 0 && position != 0) {
                        notifyItemRemoved(position);
                    }
                }
                notifyDataSetChanged();
            }
        });
        builder.setNeutralButton(closeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(((FavoriteViewHolder)holder), position);
    }

    /**
     * Takes the row from holder.getAdapterPosition(). The type is matched in any case, and the
     * remove listener captures that index for confirmRemove.
     */
    public void bindItem(final FavoriteViewHolder holder, int position) {

        final int adapterPosition = holder.getAdapterPosition();
        HashMap<String,String> item = items.get(adapterPosition);

        final String fileId = item.get("fileid");
        final String fileType = item.get("type");
        final String name = item.get("name");
        final String thumb = item.get("thumb");
        final String info = item.get("info");
        final String icon = item.get("icon");
        // A thumbnail still loading for the item this row showed before is dropped.
        Glide.clear(holder.thumbView);

        // setFileIcon
        if (Strings.CI.equals(fileType,"folder")) {
            holder.thumbView.setImageResource(R.drawable.folder_public_shared);

            // setName
            if (Strings.CI.equals(name,"My 4shared")) {
                holder.nameView.setText(name + " " + fileId);
            } else {
                holder.nameView.setText(name);
            }

            // setInfo
            holder.infoView.setText(info);

            // setClickListener
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent fileActivity = new Intent(context, ViewFolder.class);
                    fileActivity.putExtra("parentId", fileId);
                    context.startActivity(fileActivity);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            });
        } else if (Strings.CI.equals(fileType,"file")) {

            // The stored icon name is resolved to a drawable id, which is 0 when no drawable has
            // that name.
            final int imageResource = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());

            if (imageResource != 0) {
                holder.thumbView.setImageResource(imageResource);
            } else {
                holder.thumbView.setImageResource(R.drawable.file_unknown);
            }

            // thumb must be non-null. An empty thumb keeps the resource icon, while a URL loads a
            // 54x54 center-cropped image with the same fallback placeholder.
            if (!thumb.isEmpty()) {
                Glide.with(context).load(thumb).centerCrop()
                        .override(54, 54)
                        .placeholder(imageResource != 0 ? imageResource : R.drawable.file_unknown)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbView);
            }

            // setName
            holder.nameView.setText(name);

            // setInfo
            holder.infoView.setText(info);

            // setClickListener
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent viewintent = new Intent(context,ViewFiles.class);
                    viewintent.putExtra("fileid",fileId);
                    activity.startActivity(viewintent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            });
        } else if (Strings.CI.equals(fileType,"user")) {

            // The default person icon is shown first and also serves as Glide's placeholder while
            // the user's thumb loads.
            Drawable drawable = new DrawableLoader().getDrawableCompat(context,resources,R.drawable.ic_person_48px);
            holder.thumbView.setImageDrawable(drawable);

            if (!thumb.isEmpty()) {
                Glide.with(context).load(thumb).centerCrop()
                        .override(54, 54)
                        .placeholder(drawable)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbView);
            }

            // setName
            holder.nameView.setText(name);

            // setInfo
            holder.infoView.setText(info);

            // setClickListener
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent viewIntent = new Intent(context, ViewUsers.class);
                    viewIntent.putExtra("ownerId", fileId);
                    activity.startActivity(viewIntent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            });
        }

        // The same remove action is set for every row kind, after the kind-specific binding above.
        holder.removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRemove(fileId,name,adapterPosition);
            }
        });
    }

    public FavoriteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_favorite, parent, false);
        return new FavoriteViewHolder(view);
    }

}
