/*
 * Shows one download per row, where each row is a map of string fields, and reads each row's live
 * state from DownloadDatabase at bind time rather than from the map. Finished rows show file info
 * plus upload, share, open-with and play actions. Other rows show a progress bar computed from the
 * partial file's size on disk, and a start/pause icon that sends resume or pause intents to
 * DownloadService. Tapping a row toggles its menu, and expandedPosition keeps at most one menu
 * open. The discard button stores the row's position in pendingRemovePosition before the confirm
 * dialog, so that deleteFile, reached directly or through deleteDownload, can drop that row from
 * the list afterwards.
 */
package com.dorvivia.smartshared.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.MainActivity;
import com.dorvivia.smartshared.activity.MoviePlayer;
import com.dorvivia.smartshared.activity.MusicPlayer;
import com.dorvivia.smartshared.activity.ViewFiles;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.download.DownloadService;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.DrawableLoader;
import com.dorvivia.smartshared.utils.FileIconResolver;
import com.dorvivia.smartshared.utils.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.Strings;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Activity activity;
    private final Resources resources;
    /**
     * This is the caller's own list object, so rows removed in deleteFile disappear from it too.
     */
    private final ArrayList<HashMap<String,String>> items;
    /**
     * Used here only to turn byte counts into display strings.
     */
    private final AppHelper sizeFormatter;
    private final DownloadDatabase downloadDb;
    private final AppPreferences storage;
    /**
     * Path of the public Downloads folder. In copy mode, unfinished files are looked for here
     * instead of under the row's filepath.
     */
    private final String downloadPath;


    /**
     * Set by the discard button and consumed once by deleteFile. A value of -1 means no row is
     * waiting for removal.
     */
    private int pendingRemovePosition = -1;
    /**
     * Index of the row whose menu is open, or -1 when none is open.
     */
    private int expandedPosition = -1;

    public DownloadListAdapter(Context context,
                               ArrayList<HashMap<String,String>> items,
                               Resources resources,
                               AppHelper sizeFormatter,
                               DownloadDatabase downloadDb) {
        this.context = context;
        this.items = items;
        this.resources = resources;
        this.sizeFormatter = sizeFormatter;
        this.downloadDb = downloadDb;
        // The cast throws ClassCastException unless context is an Activity. The activity is needed
        // for startService and for the slide transitions.
        activity = (Activity) context;
        storage = new AppPreferences(context);
        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // Registers this adapter in a static field of MainActivity, so the most recently built
        // adapter replaces any earlier one.
        MainActivity.downloadListener = this;
    }

    /**
     * Looks up each row's child views once per inflated row, so later binds do not call
     * findViewById again.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbView;
        private final TextView nameView;
        private final TextView fileInfoView;
        private final ProgressBar progressBar;
        private final RelativeLayout progressInfoLayout;
        private final TextView progressTextView;
        private final TextView stateTextView;
        private final ImageView startPauseIcon;
        private final LinearLayout contentLayout;
        private final LinearLayout menuLayout;
        private final LinearLayout discardLayout;
        private final LinearLayout viewLayout;
        private final LinearLayout uploadLayout;
        private final LinearLayout shareLayout;
        private final LinearLayout openWithLayout;
        private final LinearLayout playLayout;


        public DownloadViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.thumb);
            nameView = (TextView) view.findViewById(R.id.name);
            fileInfoView = (TextView) view.findViewById(R.id.fileinfo);
            progressBar = (ProgressBar) view.findViewById(R.id.processbar);
            progressInfoLayout = (RelativeLayout) view.findViewById(R.id.progressinfo);
            progressTextView = (TextView) view.findViewById(R.id.progress_text);
            stateTextView = (TextView) view.findViewById(R.id.state_text);
            startPauseIcon = (ImageView) view.findViewById(R.id.startPause);
            contentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
            menuLayout = (LinearLayout) view.findViewById(R.id.layout_menu);
            discardLayout = (LinearLayout) view.findViewById(R.id.layout_discard_text);
            viewLayout = (LinearLayout) view.findViewById(R.id.layout_view_text);
            uploadLayout = (LinearLayout) view.findViewById(R.id.layout_upload_text);
            shareLayout = (LinearLayout) view.findViewById(R.id.layout_share_text);
            openWithLayout = (LinearLayout) view.findViewById(R.id.layout_open_with_text);
            playLayout = (LinearLayout) view.findViewById(R.id.layout_play_text);
        }
    }

    /**
     * Called only from the Yes button of confirmDiscard. A FINISHED state (any case) deletes the
     * file at once through deleteFile with an empty message prefix. Any other state hands the
     * discard to DownloadService as an ACTION_DISCARD intent carrying the file id.
     */
    private void startDownload(String fileId) {

        if (Strings.CI.equals(downloadDb.getState(fileId), "FINISHED")) {
            deleteFile(fileId,"");
        } else {
            Intent service = new Intent(activity, DownloadService.class);
            service.setAction(DownloadService.ACTION_DISCARD);
            service.putExtra("fileid", fileId);
            activity.startService(service);
        }
    }

    /**
     * Yes runs startDownload for the file, and Close only dismisses the dialog. The message
     * includes the file name through the string resource's format argument.
     */
    private void confirmDiscard(final String fileId, final String fileName) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity,R.style.AlertDialogStyle);

        String discardMessage = resources.getString(R.string.downloadlist_discard_dialog,fileName);
        String discardText = resources.getString(R.string.yes);
        String closeText = resources.getString(R.string.close);

        builder.setMessage(discardMessage);
        builder.setPositiveButton(discardText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startDownload(fileId);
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

    /**
     * Returns the index of the first row that has fileId among any of its values, or -1 if none
     * does. The comparison covers every value in the map, not only the "fileid" key.
     */
    private int indexOfFile(String fileId) {
        int index = 0;

        for (HashMap<String,String> item : items) {
            if (item.containsValue(fileId)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Builds the toast text by appending one line per outcome after the given message prefix. An
     * empty map from getDownloadInfo means the id has no database row, so no file is touched.
     * Otherwise the file is deleted first, then its database row.
     */
    private void deleteFile(String fileId, String message) {

        HashMap<String,String> fileInfo = downloadDb.getDownloadInfo(fileId);

        if (fileInfo.size() != 0) {
            final String fileName = fileInfo.get("filename");
            final String filePath = fileInfo.get("filepath");
            File file;
            Boolean deleteFile;
            // Copy mode is read now, not when the download was made. If the setting changed since
            // then, the lookup can land on the other folder and report file not found. A finished
            // file is always under filepath, as its row shows it.
            if (storage.isCopyFile() && !Strings.CI.equals(fileInfo.get("state"), "FINISHED")) {
                // Unfinished file in copy mode: it is looked for in the public Downloads folder.
                file = new File(downloadPath + "/" + fileName);
            } else {
                file = new File(filePath + "/" + fileName);
            }

            if (file.exists()) {
                //file exists
                deleteFile = file.delete();
                if (deleteFile) {
                    message = message + resources.getString(R.string.downloadlist_deletefile_success,fileName) + "\n";
                } else {
                    message = message + resources.getString(R.string.downloadlist_deletefile_failed,fileName) + "\n";
                }
            } else {
                //file not exists
                message = message + resources.getString(R.string.downloadlist_deletefile_filenotfound,fileName) + "\n";
            }
            // The database row is removed whether or not the file was found or deleted.
            downloadDb.deleteDownload(fileId);

        } else {
            //download id not exists in database
            message = message + resources.getString(R.string.downloadlist_deletefile_notlist,fileId) + "\n";
        }

        if (pendingRemovePosition > -1) {
            // The field is reset before the removal, so a later call without a new discard removes
            // nothing.
            int position = pendingRemovePosition;
            pendingRemovePosition = -1;
            items.remove(position);
            // notifyItemRemoved is skipped when the list becomes empty or the removed row was at
            // index 0. notifyDataSetChanged below redraws every row in all cases.
            if (getItemCount() != 0 && position != 0 ) {
                notifyItemRemoved(position);
            }
        }
        notifyDataSetChanged();
        // For example, a prefix "A" followed by a successful delete shows "A" plus the success
        // line and a newline.
        Toast.makeText(context,message, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebinding a row hides its menu, because bindItem sets menuLayout to GONE on every bind. This
     * is how a previously expanded row gets collapsed.
     */
    private void refreshItem(final int position) {
        notifyItemChanged(position);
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
        bindItem(((DownloadViewHolder)holder), position);
    }

    /**
     * Reads the row from holder.getAdapterPosition(), not from the position argument. Every
     * listener below captures that index and the bound values as they were at bind time.
     * Long.valueOf throws NumberFormatException if "size" is missing or not numeric.
     */
    public void bindItem(final DownloadViewHolder holder, int position) {

        final int adapterPosition = holder.getAdapterPosition();
        final HashMap<String,String> item = items.get(adapterPosition);
        final String fileId = item.get("fileid");
        final String fileName = item.get("filename");
        final String thumb = item.get("thumb");
        final Long fileSize = Long.valueOf(item.get("size"));
        final String filePath = item.get("filepath");
        final String mimeType = item.get("mime");
        final String md5 = item.get("md5");
        // The state comes from the database each bind, so a row reflects DownloadService's
        // progress only when it is rebound.
        final String state = downloadDb.getState(fileId);

        //set file Icon
        FileIconResolver fileIconResolver = new FileIconResolver(context,fileName,mimeType,false);
        String fileIcon = fileIconResolver.getIconName();
        // getIdentifier returns 0 when no drawable has that name, and that case falls back to
        // file_unknown below.
        final int imageResource = context.getResources().getIdentifier(fileIcon, "drawable", context.getPackageName());

        if (imageResource != 0) {
            holder.thumbView.setImageResource(imageResource);
        } else {
            holder.thumbView.setImageResource(R.drawable.file_unknown);
        }

        // Every bind starts with the menu collapsed, whatever expandedPosition holds.
        holder.menuLayout.setVisibility(View.GONE);

        holder.nameView.setText(fileName);

        if (Strings.CI.equals(state,"FINISHED")) {

            final Boolean isVideo;
            final Boolean isImage;
            final Boolean isAudio;
            final File file = new File(filePath + "/" + fileName);

            // The kind is decided by the MIME prefix (case-sensitive) or the resolver's icon name
            // (any case), checked in the order video, audio, image. A null mimeType only fails the
            // prefix test, so the icon name can still match.
            if (Strings.CS.startsWith(mimeType,"video/") || Strings.CI.equals(fileIcon,"file_video")) {
                isVideo = true;
                isImage = false;
                isAudio = false;
            } else if (Strings.CS.startsWith(mimeType,"audio/") || Strings.CI.equals(fileIcon,"file_audio")) {
                isVideo = false;
                isImage = false;
                isAudio = true;
            } else if (Strings.CS.startsWith(mimeType,"image/") || Strings.CI.equals(fileIcon,"file_image")) {
                isVideo = false;
                isImage = true;
                isAudio = false;
            } else {
                isVideo = false;
                isImage = false;
                isAudio = false;
            }

            // thumb must be non-null here. An empty thumb keeps the resource icon, while a URL
            // makes Glide load a 54x54 center-cropped image over it.
            if (!thumb.isEmpty()) {
                Glide.with(context).load(thumb).centerCrop()
                        .override(54, 54)
                        .placeholder(imageResource)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.thumbView);
            }

            holder.progressBar.setVisibility(View.GONE);
            holder.progressInfoLayout.setVisibility(View.GONE);
            holder.startPauseIcon.setVisibility(View.GONE);
            holder.fileInfoView.setVisibility(View.VISIBLE);
            holder.uploadLayout.setVisibility(View.VISIBLE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.openWithLayout.setVisibility(View.VISIBLE);
            holder.playLayout.setVisibility(View.VISIBLE);

            // Combines the MIME type with the formatted size through the downloadlist_fileinfo
            // format string.
            final String fileInfoText = this.resources.getString(R.string.downloadlist_fileinfo,mimeType,this.sizeFormatter.formatFileSize(fileSize));
            holder.fileInfoView.setText(fileInfoText);

            holder.uploadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Existence is checked at tap time, so a file removed after binding gives the
                    // not-exists toast instead of opening the dialog.
                    if (file.exists()) {
                        //file exists
                        new ShareDialog(context,fileName,filePath,md5,isVideo,isImage,isAudio,resources,sizeFormatter);
                    } else {
                        //file not exists
                        Toast.makeText(context, resources.getString(R.string.downloadlist_filenotexists,fileName), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (file.exists()) {
                        //file exists
                        try {
                            Uri shareUri = Uri.fromFile(file);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                            if (isVideo) {
                                shareIntent.setType("video/*");
                            } else if (isAudio) {
                                shareIntent.setType("audio/*");
                            } else if (isImage) {
                                shareIntent.setType("image/*");
                            } else {
                                shareIntent.setType(mimeType);
                            }
                            // Any exception from building the URI or starting the chooser is shown
                            // as the no-app-can-handle toast.
                            context.startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share_file_to)));
                        } catch (Exception e) {
                            Toast.makeText(context, resources.getString(R.string.noapphandle,fileName), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //file not exists
                        Toast.makeText(context, resources.getString(R.string.downloadlist_filenotexists,fileName), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.openWithLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (file.exists()) {
                        //file exists
                        try {
                            Uri openWithUri = Uri.fromFile(file);
                            Intent openWithIntent = new Intent();
                            openWithIntent.setAction(Intent.ACTION_VIEW);
                            if (isVideo) {
                                openWithIntent.setDataAndType(openWithUri, "video/*");
                            } else if (isAudio) {
                                openWithIntent.setDataAndType(openWithUri, "audio/*");
                            } else if (isImage) {
                                openWithIntent.setDataAndType(openWithUri, "image/*");
                            } else {
                                openWithIntent.setDataAndType(openWithUri, mimeType);
                            }
                            // Same type choice as share, but with ACTION_VIEW and the URI set as
                            // data.
                            context.startActivity(Intent.createChooser(openWithIntent, "Open With"));
                        } catch (Exception e) {
                            Toast.makeText(context, resources.getString(R.string.noapphandle,fileName), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        //file not exists
                        Toast.makeText(context, resources.getString(R.string.downloadlist_filenotexists,fileName), Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.playLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only video and audio open a player, and both get the full path and the thumb
                    // URL. For other kinds an existing file makes the tap do nothing.
                    if (file.exists()) {
                        //file exists
                        if (isVideo) {
                            Intent intent = new Intent(context, MoviePlayer.class);
                            intent.putExtra("videoUrl", filePath + "/" + fileName);
                            intent.putExtra("videoThumb",thumb);
                            intent.putExtra("videoTitle",fileName);
                            context.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        } else if (isAudio) {
                            Intent intent = new Intent(context, MusicPlayer.class);
                            intent.putExtra("audioUrl", filePath + "/" + fileName);
                            intent.putExtra("audioTitle",fileName);
                            intent.putExtra("audioThumb",thumb);

                            context.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                        }
                    } else {
                        //file not exists
                        Toast.makeText(context, resources.getString(R.string.downloadlist_filenotexists,fileName), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressInfoLayout.setVisibility(View.VISIBLE);
            holder.startPauseIcon.setVisibility(View.VISIBLE);
            holder.fileInfoView.setVisibility(View.GONE);
            // The file actions are for finished files only.
            holder.uploadLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.GONE);
            holder.openWithLayout.setVisibility(View.GONE);
            holder.playLayout.setVisibility(View.GONE);

            File file;
            Long fileDownloaded = 0L;
            Boolean copyFile = storage.isCopyFile();

            if (Strings.CI.equals(state,"MOVING")) {
                file = new File(filePath + "/" + fileName);
            } else if (copyFile) {
                file = new File(downloadPath + "/" + fileName);
            } else {
                file = new File(filePath + "/" + fileName);
            }

            // A missing file counts as 0 bytes downloaded.
            if (file.exists()) {
                fileDownloaded = Long.parseLong(String.valueOf(file.length()));
            }

            // Rounds to the nearest percent. For example, 1500 of 4000 bytes gives 150000/4000 =
            // 37.5, plus 0.5 = 38.0, which becomes 38. A fileSize of 0 gives NaN (cast to 0) for 0
            // bytes, or Infinity (cast to Integer.MAX_VALUE) otherwise.
            int progress = (int) (((fileDownloaded*100.0)/fileSize) + 0.5);
            holder.progressBar.setProgress(progress);

            String progressInfoText = this.resources.getString(R.string.downloadlist_progress, this.sizeFormatter.formatFileSize(fileDownloaded), this.sizeFormatter.formatFileSize(fileSize));
            holder.progressTextView.setText(progressInfoText);
            // Shows the raw database state string, such as "PAUSE".
            holder.stateTextView.setText(state);

            // PAUSE and FAILED show the play icon, MOVING hides the icon, and every other state
            // shows pause.
            if (Strings.CI.equals(state,"PAUSE")) {
                holder.startPauseIcon.setImageDrawable(new DrawableLoader().getDrawableCompat(context,this.resources,R.drawable.ic_play_arrow_black_48px));
            } else if (Strings.CI.equals(state,"FAILED")) {
                holder.startPauseIcon.setImageDrawable(new DrawableLoader().getDrawableCompat(context,this.resources,R.drawable.ic_play_arrow_black_48px));
            } else if (Strings.CI.equals(state,"MOVING")) {
                holder.startPauseIcon.setVisibility(View.GONE);
            } else {
                holder.startPauseIcon.setImageDrawable(new DrawableLoader().getDrawableCompat(context,this.resources,R.drawable.ic_pause_black_48px));
            }

            // Acts on the state captured at bind time, not re-read at tap time. Only PAUSE, FAILED
            // and DOWNLOADING send an intent. The icon changes only after the row is rebound with
            // the new state.
            holder.startPauseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Strings.CI.equals(state,"PAUSE")) {
                        //start button will show, DownloadService will do resume downloading

                        Intent service = new Intent(activity, DownloadService.class);
                        service.setAction(DownloadService.ACTION_RESUME);
                        service.putExtra("fileid",fileId);
                        activity.startService(service);

                    } else if (Strings.CI.equals(state,"FAILED")) {
                        //retry button will show, DownloadService will do resume downloading

                        Intent service = new Intent(activity, DownloadService.class);
                        service.setAction(DownloadService.ACTION_RESUME);
                        service.putExtra("fileid",fileId);
                        activity.startService(service);

                    } else if (Strings.CI.equals(state,"DOWNLOADING")) {
                        //pause button will show, DownloadService will do pause downloading

                        Intent service = new Intent(activity, DownloadService.class);
                        service.setAction(DownloadService.ACTION_PAUSE);
                        service.putExtra("fileid",fileId);
                        activity.startService(service);

                    }
                }
            });
        }

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read fresh at tap time, and a row that is currently DOWNLOADING
                // never opens its menu.
                if (!Strings.CI.equals(downloadDb.getState(fileId), "DOWNLOADING")) {
                    // item is not downloading
                    if (expandedPosition != -1) {
                        // one item is expanded
                        if (expandedPosition != adapterPosition) {
                            // the expanded item is not this item
                            refreshItem(expandedPosition);
                            holder.menuLayout.setVisibility(View.VISIBLE);
                            expandedPosition = adapterPosition;
                            if (Strings.CI.equals(downloadDb.getState(fileId),"FAILED")) {
                                // Expanding a FAILED row also shows the stored failure message
                                // from the database.
                                String exception = downloadDb.getMsg(fileId);
                                Toast.makeText(activity, exception, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // it is the expanded item
                            holder.menuLayout.setVisibility(View.GONE);
                            // Tapping the open row again closes it and leaves no row expanded.
                            expandedPosition = -1;
                        }
                    } else {
                        // no item is expanded
                        holder.menuLayout.setVisibility(View.VISIBLE);
                        expandedPosition = adapterPosition;
                        if (Strings.CI.equals(downloadDb.getState(fileId),"FAILED")) {
                            String exception = downloadDb.getMsg(fileId);
                            Toast.makeText(activity, exception, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        holder.discardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the dialog opens, so deleteFile knows which list row to drop after
                // a confirmed discard.
                pendingRemovePosition = adapterPosition;
                confirmDiscard(fileId,fileName);
            }
        });

        holder.viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ViewFiles for this file id with the same slide transition as the players.
                Intent viewintent = new Intent(context,ViewFiles.class);
                viewintent.putExtra("fileid",fileId);
                context.startActivity(viewintent);
                activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
            }
        });
    }

    /**
     * Only rebinds the row found by indexOfFile. The list keeps the item, and an unknown id does
     * nothing.
     */
    public void removeItem(String fileId) {
        int position = indexOfFile(fileId);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    /**
     * Public entry into deleteFile. The text becomes the toast's prefix, and a pending discard
     * row, if any, is removed.
     */
    public void deleteDownload(String fileId, String text) {
        deleteFile(fileId,text);
    }

    public DownloadViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_download_list, parent, false);
        return new DownloadViewHolder(view);
    }

}
