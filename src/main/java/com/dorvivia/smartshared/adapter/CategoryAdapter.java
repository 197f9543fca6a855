/*
 * Lists either categories or file types in a RecyclerView. Which one is chosen by a
 * case-insensitive comparison of contentType with "category". In category mode categoryNames and
 * categoryIds are read at the same index; otherwise fileTypes and fileIcons are. Every row uses
 * one layout. Binding sets the row label, plus an icon in file mode, and a ripple listener that
 * opens ListFiles with extras describing the tapped entry.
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
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.ListFiles;
import com.dorvivia.smartshared.utils.RippleView;

import org.apache.commons.lang3.Strings;

public class CategoryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Filled by casting the context in the constructor, so a context that is not an Activity
     * throws ClassCastException there.
     */
    private final Activity activity;
    private final String contentType;

    /**
     * Parallel to categoryNames. It sets the row count in category mode, so categoryNames must be
     * at least as long.
     */
    private final int[] categoryIds;
    private final String[] categoryNames;

    /**
     * Parallel to fileIcons, which must be at least as long.
     */
    private final String[] fileTypes;
    private final String[] fileIcons;


    public CategoryAdapter(Context context, String[] categoryNames, int[] categoryIds,
                           String contentType, String[] fileTypes, String[] fileIcons) {
        this.context = context;
        this.categoryNames = categoryNames;
        this.categoryIds = categoryIds;
        this.contentType = contentType;
        this.fileTypes = fileTypes;
        this.fileIcons = fileIcons;
        activity = (Activity) context;
    }

    @Override
    public int getItemCount() {
        // Strings.CI.equals is null-safe. A null or any other contentType therefore falls to file
        // mode and counts fileTypes.
        return (Strings.CI.equals(contentType, "category") ? categoryIds.length : fileTypes.length);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored because every row shares one layout.
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always returns an ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;
        bindItemHolder(itemHolder, position);
    }

    public void bindItemHolder(ItemHolder holder, final int i) {
        String name;
        if (Strings.CI.equals(contentType, "category")) {
            name = categoryNames[i];
            // Final so the click listener can capture it. Id 0 is labelled "All Category" but
            // still sends catId 0.
            final int categoryId = categoryIds[i];
            if (categoryId == 0) {
                name = "All Category";
            }
            holder.nameView.setText(name);
            // Setting a new listener on each bind replaces the one from the position this recycled
            // holder showed before.
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent = new Intent(context, ListFiles.class);
                    intent.putExtra("contentType", "category");
                    intent.putExtra("catId", categoryId);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            });
        } else {
            name = fileTypes[i];
            // Keeps the raw type before the label is built, so the extra carries e.g. "pdf", not
            // "Files Pdf".
            final String fileType = name;
            String fileIcon = fileIcons[i];
            // Look up the icon drawable by name, falling back to the unknown-file icon
            int fileTypeId = context.getResources().getIdentifier(fileIcon, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name.
            if (fileTypeId != 0) {
                holder.thumbView.setImageResource(fileTypeId);
            } else {
                holder.thumbView.setImageResource(R.drawable.file_unknown);
            }
            // For "pdf" this gives "Files Pdf". An empty file type throws
            // StringIndexOutOfBoundsException in substring(0, 1).
            name = "Files " + name.substring(0, 1).toUpperCase() + name.substring(1);
            holder.nameView.setText(name);
            holder.rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
                @Override
                public void onComplete(RippleView rippleView) {
                    Intent intent = new Intent(context, ListFiles.class);
                    intent.putExtra("contentType", "filetype");
                    intent.putExtra("filetype", fileType);
                    context.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            });
        }
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params. attachToRoot is false because RecyclerView adds the
        // row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_category_list, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Looks up the three child views once per inflated row so that binding does not repeat
     * findViewById.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private final RippleView rippleView;
        private final ImageView thumbView;
        private final TextView nameView;

        public ItemHolder(View itemView) {
            super(itemView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleview);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
