package com.dorvivia.smartshared.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.download.DownloadService;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.AppPreferences;

import java.io.File;
import java.util.HashMap;

/**
 * Shows the name, progress, bytes done and state of one download, refreshed from the progress
 * broadcasts for its file id while the dialog is showing.
 */
public class DownloadProgressDialog extends Dialog {

    private final String fileId;
    private final Resources resources;
    private final DownloadDatabase downloadDb;
    private final AppPreferences storage;
    private final AppHelper sizeFormatter;
    private final String downloadPath;

    private final TextView nameView;
    private final ProgressBar progressBar;
    private final TextView progressTextView;
    private final TextView stateTextView;

    /**
     * Progress broadcasts for every download arrive here, but only those for this file id refresh
     * the dialog. It is registered only between onStart and onStop.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (fileId.equals(intent.getStringExtra("fileid"))) {
                refresh();
            }
        }
    };

    public DownloadProgressDialog(Context context, String fileId) {
        super(context);
        this.fileId = fileId;
        resources = context.getResources();
        downloadDb = new DownloadDatabase(context);
        storage = new AppPreferences(context);
        sizeFormatter = new AppHelper(context);
        // Copy mode writes into this public download folder before the file reaches its final
        // path.
        downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);

        nameView = (TextView) findViewById(R.id.name);
        progressBar = (ProgressBar) findViewById(R.id.processbar);
        progressTextView = (TextView) findViewById(R.id.progress_text);
        stateTextView = (TextView) findViewById(R.id.state_text);

        Button closeButton = (Button) findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Shows the current values before the first broadcast arrives.
        refresh();
    }

    /**
     * Reads the record and the file on disk the way DownloadListAdapter does for an unfinished
     * row. A record that is gone leaves the last values shown.
     */
    private void refresh() {
        HashMap<String, String> info = downloadDb.getDownloadInfo(fileId);
        // An empty map means there is no record, so the views keep what they showed last.
        if (info.size() == 0) {
            return;
        }

        String fileName = info.get("filename");
        String filePath = info.get("filepath");
        String state = info.get("state");
        // "size" must hold a decimal number; otherwise Long.valueOf throws and this refresh stops.
        Long fileSize = Long.valueOf(info.get("size"));

        // A moving or finished file is at its final path; copy mode downloads into the download
        // folder first.
        File file;
        if ("MOVING".equals(state) || "FINISHED".equals(state)) {
            file = new File(filePath + "/" + fileName);
        } else if (storage.isCopyFile()) {
            file = new File(downloadPath + "/" + fileName);
        } else {
            file = new File(filePath + "/" + fileName);
        }

        // A file that does not exist yet counts as zero bytes.
        Long fileDownloaded = 0L;
        if (file.exists()) {
            fileDownloaded = file.length();
        }

        // Rounds to the nearest percent. For example, 512 of 1000 bytes gives 51.2 + 0.5, which
        // casts to 51; 515 of 1000 gives 52.
        int progress = (int) (((fileDownloaded * 100.0) / fileSize) + 0.5);

        nameView.setText(fileName);
        progressBar.setProgress(progress);
        progressTextView.setText(resources.getString(R.string.downloadlist_progress, sizeFormatter.formatFileSize(fileDownloaded), sizeFormatter.formatFileSize(fileSize)));
        if ("FAILED".equals(state)) {
            // A failed download adds its stored message on a second line.
            stateTextView.setText(state + "\n" + downloadDb.getMsg(fileId));
        } else {
            stateTextView.setText(state);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(DownloadService.ACTION_DOWNLOAD_PROGRESS);
        // The export flag exists from API 33. Not exported means only this app's broadcasts
        // arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(progressReceiver, filter);
        }
        // Catches up on progress made while the dialog was stopped.
        refresh();
    }

    /**
     * Called when the dialog is dismissed.
     */
    @Override
    protected void onStop() {
        // Pairs with the registration in onStart, so each showing registers the receiver exactly
        // once.
        getContext().unregisterReceiver(progressReceiver);
        super.onStop();
    }
}
