package com.dorvivia.smartshared.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dorvivia.smartshared.activity.MainActivity;
import com.dorvivia.smartshared.database.DownloadDatabase;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Runs one DownloadTask per file id. It is started with one of the ACTION_ values below and the
 * String extra "fileid"; nothing binds to it. The tasks report through the two broadcast actions,
 * and the service stops itself once no task is left.
 */
public class DownloadService extends Service {

    public static final String ACTION_DOWNLOAD = "com.dorvivia.smartshared.download.ACTION_DOWNLOAD";
    public static final String ACTION_PAUSE = "com.dorvivia.smartshared.download.ACTION_PAUSE";
    public static final String ACTION_RESUME = "com.dorvivia.smartshared.download.ACTION_RESUME";
    public static final String ACTION_DISCARD = "com.dorvivia.smartshared.download.ACTION_DISCARD";
    public static final String ACTION_FINISHED = "com.dorvivia.smartshared.download.ACTION_FINISHED";

    /**
     * Broadcast by DownloadTask on every state or percentage change, with the extra "fileid".
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.dorvivia.smartshared.download.ACTION_DOWNLOAD_PROGRESS";
    /**
     * Broadcast by DownloadTask when the downloaded file matches its MD5, with the extra "fileid".
     */
    public static final String ACTION_DOWNLOAD_VERIFIED = "com.dorvivia.smartshared.download.ACTION_DOWNLOAD_VERIFIED";

    /**
     * At most one task per file id. Both collections are touched only from onStartCommand and the
     * receiver, which both run on the main thread, so they need no locking.
     */
    private final HashMap<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
    /**
     * Ids of the tasks paused here, whose threads wait for resume().
     */
    private final HashSet<String> pausedIds = new HashSet<String>();
    private DownloadDatabase database;

    /**
     * A task whose record is FINISHED or FAILED, or gone, has left its thread, so it is dropped.
     */
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileId = intent.getStringExtra("fileid");
            if (tasks.containsKey(fileId)) {
                // The broadcast carries only the id, so the outcome is read from the task's
                // database record; any other state keeps the task in the map.
                String state = database.getState(fileId);
                if (state == null || state.equals("FINISHED") || state.equals("FAILED")) {
                    tasks.remove(fileId);
                    pausedIds.remove(fileId);
                    stopIfIdle();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        database = new DownloadDatabase(this);
        IntentFilter filter = new IntentFilter(ACTION_DOWNLOAD_PROGRESS);
        // RECEIVER_NOT_EXPORTED exists from API 33 on and keeps broadcasts from other apps out of
        // the receiver; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(progressReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            String fileId = intent.getStringExtra("fileid");

            // RESUME is handled like DOWNLOAD: a paused task wakes, and a missing one starts anew.
            if (ACTION_DOWNLOAD.equals(action) || ACTION_RESUME.equals(action)) {
                startDownload(fileId);
            } else if (ACTION_PAUSE.equals(action)) {
                pauseDownload(fileId);
            } else if (ACTION_DISCARD.equals(action)) {
                discardDownload(fileId);
            } else if (ACTION_FINISHED.equals(action)) {
                // Nothing to download: the record is already FINISHED, the lists only refresh.
                broadcastProgress(fileId);
            }
        }
        // Runs after every command, so a command that leaves no task stops the service at once,
        // such as a pause of an unknown id or a FINISHED refresh.
        stopIfIdle();
        // If the process is killed the service is not restarted, and tasks held only in memory are
        // not re-created.
        return START_NOT_STICKY;
    }

    /**
     * Wakes a paused task. Without a task (a new download, or a retry after a failure) a new one
     * starts; it continues from the bytes already on disk.
     */
    private void startDownload(String fileId) {
        DownloadTask task = tasks.get(fileId);
        if (task == null) {
            task = new DownloadTask(this, fileId);
            tasks.put(fileId, task);
            task.start();
        } else if (pausedIds.remove(fileId)) {
            task.resume();
        }
    }

    private void pauseDownload(String fileId) {
        DownloadTask task = tasks.get(fileId);
        // An id with no task is ignored, so a pause arriving after the task has been dropped does
        // nothing.
        if (task != null) {
            task.pause();
            pausedIds.add(fileId);
        }
    }

    /**
     * Stops the task without a broadcast, then has the file and its record removed by the open
     * download list, or else by the open file screen; each shows what it deleted.
     */
    private void discardDownload(String fileId) {
        // Dropped from both collections first, so a progress broadcast still arriving for this id
        // finds no task and is ignored.
        DownloadTask task = tasks.remove(fileId);
        pausedIds.remove(fileId);
        if (task != null) {
            task.pauseSilently();
        }

        if (MainActivity.downloadListener != null) {
            MainActivity.downloadListener.deleteDownload(fileId, "");
        } else if (MainActivity.viewFiles != null) {
            MainActivity.viewFiles.deleteLocalFile(fileId, "");
        }
    }

    private void broadcastProgress(String fileId) {
        Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
        // This broadcast also reaches progressReceiver, which drops a task still held under the id
        // if its record is FINISHED.
        intent.putExtra("fileid", fileId);
        sendBroadcast(intent);
    }

    private void stopIfIdle() {
        if (tasks.isEmpty()) {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
