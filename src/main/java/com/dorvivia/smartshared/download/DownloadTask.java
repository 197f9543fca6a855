/*
 * Downloads one file recorded in the download database under a file id, resuming from any bytes
 * already on disk, then checks its MD5 and finishes it. The constructor reads the record, rejects
 * missing fields or names that would leave the target folders, and picks the local file: the
 * public Downloads folder when the copy preference is on, otherwise the stored file path. start()
 * runs the work on a thread named after the file id, or on the caller's thread when setup failed.
 * run() either reports the setup error, finishes a file whose hash already matches, or follows one
 * redirect and streams the body into the file, while pause(), resume() and pauseSilently()
 * coordinate with it through a shared lock object. After verification, a file kept in Downloads is
 * copied into the Storage Access Framework tree and the source deleted, and state changes are
 * written to the database and announced by broadcasts carrying the file id.
 */
package com.dorvivia.smartshared.download;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.dorvivia.smartshared.utils.ChecksumUtil;
import com.dorvivia.smartshared.utils.LimitReporter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.Strings;

public class DownloadTask implements Runnable {

    /**
     * Used for broadcasts, toasts, preferences, the database and the content resolver.
     */
    private final Context context;
    /**
     * Key for every database read and write, the name of the download thread and the only extra on
     * broadcasts.
     */
    private final String fileId;
    private DownloadDatabase database;
    /**
     * Absolute path of the public Downloads directory, used as the staging folder when
     * useDefaultFolder is true.
     */
    private final String downloadFolder;
    /**
     * Read and written only inside synchronized (lock); the download thread waits on lock while it
     * is true.
     */
    private boolean paused;
    /**
     * Taken from the copy preference. When true, bytes go to downloadFolder and are moved into the
     * tree afterwards; when false, they are written straight to filePath.
     */
    private boolean useDefaultFolder;

    /**
     * Local target chosen by prepareFile; stays null when setup failed.
     */
    private File file;
    private HttpURLConnection connection;
    private String url;
    private String fileName;
    private String filePath;
    /**
     * Resume offset: the existing file length after prepareFile, reset to 0 when the server
     * answers 200, then advanced by each chunk written.
     */
    private long downloadedBytes = 0;
    /**
     * Parsed from the record only when all checks pass, so it is null whenever failed was set
     * during setup.
     */
    private Long fileSize;
    /**
     * Replaced by the record's mime value during setup, which is passed to document creation in
     * moveToSafTree.
     */
    private String mimeType = "text/plain";
    private RandomAccessFile randomAccessFile;
    /**
     * Stays null when setup failed, which is how start() chooses between a new thread and a direct
     * call.
     */
    private Thread thread;
    /**
     * Tree URI string from preferences, parsed in moveToSafTree as the destination of the copy.
     */
    private final String treeUri;
    /**
     * Monitor shared by pause(), resume(), pauseSilently() and the download loop for the paused
     * flag and wait/notify.
     */
    private final Object lock;
    /**
     * Set by setup checks or by failed responses in run(); once true, verifyDownload does nothing.
     */
    private boolean failed = false;
    private String errorMessage;
    /**
     * expectedMd5 comes from the record; actualMd5 is computed from the file by prepareFile or by
     * either check in verifyDownload.
     */
    private String expectedMd5;
    private String actualMd5;
    /**
     * Volatile because the delayed checker thread sets it while the download thread reads it in
     * its loop condition.
     */
    private volatile boolean verified = false;

    /**
     * Runs all setup on the calling thread, including hashing any existing partial file in
     * prepareFile. It never throws for bad records; it records failed and errorMessage for run()
     * to report.
     */
    public DownloadTask(final Context context, final String fileId) {
        this.context = context;
        this.fileId = fileId;
        this.database = new DownloadDatabase(context);

        AppPreferences appPreferences = new AppPreferences(context);
        this.useDefaultFolder = appPreferences.isCopyFile();
        this.treeUri = appPreferences.getTreeUri();

        // The public Downloads directory is used as the base for the name check below even when
        // files go to filePath.
        File downloadFolderFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloadFolder = downloadFolderFile.getAbsolutePath();
        lock = new Object();

        //Create directory if not exist
        if (!downloadFolderFile.exists()) {
            // mkdir creates only the last directory level, so a missing parent also ends up as a
            // failure here.
            if (!downloadFolderFile.mkdir()) {
                failed = true;
                errorMessage = "Cannot create default download folder\n" + downloadFolder;
            }
        }

        if (!failed) {
            if (fileId != null && !fileId.isEmpty()) {
                // The record must exist and return a non-empty map before any field is read.
                if (database.hasDownload(fileId)) {
                    HashMap<String, String> downloadInfo = database.getDownloadInfo(fileId);
                    if (downloadInfo != null && downloadInfo.size() != 0) {
                        url = downloadInfo.get("url");
                        fileName = downloadInfo.get("filename");
                        String fileSizeStr = downloadInfo.get("size");
                        filePath = downloadInfo.get("filepath");
                        mimeType = downloadInfo.get("mime");
                        expectedMd5 = downloadInfo.get("md5");

                        // Any missing field, or a size equal to "0", stops setup
                        // before Long.valueOf can be reached.
                        if (url == null || url.isEmpty() || fileName == null || fileName.isEmpty() || fileSizeStr == null || fileSizeStr.isEmpty() || filePath == null || filePath.isEmpty() || Strings.CS.equals(fileSizeStr,"0")) {
                            failed = true;
                            errorMessage = "Missing Download Data\nUrl : " + url + "\nfilename : " + fileName + "\nfilesize : " + fileSizeStr + "\nfilepath : " + filePath;
                        } else if (!isInsideFolder(downloadFolder, fileName) || !isInsideFolder(filePath, fileName)) {
                            failed = true;
                            errorMessage = "Invalid file name\nfilename : " + fileName + "\nfilepath : " + filePath;
                        } else {
                            fileSize = Long.valueOf(fileSizeStr);
                            // Reached only with all fields present and fileSize set; this is the
                            // one path that creates the download thread.
                            prepareFile();
                        }
                    } else {
                        failed = true;
                        errorMessage = "Cannot get data from file id " + fileId;
                    }
                } else {
                    failed = true;
                    errorMessage = "File ID " + fileId + " not found in Download DB";
                }
            } else {
                failed = true;
                errorMessage = "File ID is null or empty";
            }
        }
    }

    /**
     * Canonicalizes the folder and the folder-plus-name, then requires the target to start with
     * the folder path plus a separator. With folder /sdcard/Download, "a.bin" gives
     * /sdcard/Download/a.bin and passes; "../a.bin" gives /sdcard/a.bin and fails. An empty name
     * resolves to the folder itself, lacks the trailing separator and fails. The appended
     * separator also stops /sdcard/Downloads2 from matching /sdcard/Download. Any IOException from
     * canonicalization counts as outside.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            String basePath = base.getPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return target.getPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks the media scanner to index the finished file. From KitKat on it sends a scan-file
     * broadcast and also calls MediaScannerConnection with an empty completion listener; before
     * that it broadcasts ACTION_MEDIA_MOUNTED with a file URI.
     */
    private void scanFile(String path) {
        File imageFile = new File(path);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(imageFile));
            context.sendBroadcast(mediaScanIntent);

            MediaScannerConnection.scanFile(context, new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } else {
            Uri uri = Uri.parse("file://" + path);
            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, uri);
            context.sendBroadcast(scanFileIntent);
        }
    }

    /**
     * Only the immediate check writes FAILED on a mismatch. The delayed check changes nothing when
     * the hashes differ, and hashes on a thread of its own. Whichever check verifies the file
     * first finishes it; the other then does nothing.
     */
    private synchronized void verifyDownload(boolean immediately) {
        // Both branches are skipped once the download has failed or either check has already
        // verified it.
        if (!failed && !verified) {
            if (!immediately) {
                // A new single-thread scheduler is made per call. shutdown() right after schedule
                // still lets the pending delayed task run, because delayed tasks run after
                // shutdown by default, and the thread ends after it.
                ScheduledExecutorService checker = Executors.newSingleThreadScheduledExecutor();
                checker.schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Locks the same monitor as verifyDownload, so the delayed hash cannot
                        // interleave with the immediate check; the second to enter sees verified
                        // and returns.
                        synchronized (DownloadTask.this) {
                            if (verified) {
                                return;
                            }
                            File fileToMd5;
                            // Chooses the same path as prepareFile, so it hashes the file the loop
                            // is writing.
                            if (useDefaultFolder) {
                                fileToMd5 = new File(downloadFolder + "/" + fileName);
                            } else {
                                fileToMd5 = new File(filePath + "/" + fileName);
                            }
                            actualMd5 = ChecksumUtil.calculateMd5(fileToMd5);

                            if (expectedMd5 != null && actualMd5 != null && Strings.CI.equals(actualMd5, expectedMd5)) {
                                verified = true;
                                broadcastVerified();
                                if (useDefaultFolder) {
                                    moveToSafTree();
                                } else {
                                    database.updateState("FINISHED", fileId);
                                    broadcastProgress();
                                    scanFile(filePath + "/" + fileName);
                                }
                            }
                        }
                    }
                }, 2000, TimeUnit.MILLISECONDS);
                checker.shutdown();
            } else {
                // Hashes the file on the calling thread, which is the download thread when called
                // after the loop.
                actualMd5 = ChecksumUtil.calculateMd5(file);
                if (expectedMd5 != null && actualMd5 != null && Strings.CI.equals(actualMd5, expectedMd5)) {
                    verified = true;
                    broadcastVerified();
                    if (useDefaultFolder) {
                        moveToSafTree();
                    } else {
                        database.updateState("FINISHED", fileId);
                        broadcastProgress();
                        scanFile(filePath + "/" + fileName);
                    }
                } else {
                    // Reached on a mismatch and also when either hash is null, for example when
                    // the record has no md5 value.
                    database.updateState("FAILED", fileId);
                    database.updateMsg(fileId, "Invalid MD5 Checksum\nMD5 File : " + actualMd5 + "\nMD5 : " + expectedMd5);
                    broadcastProgress();
                }
            }
        }
    }

    /**
     * A non-empty existing file sets the resume offset and is hashed, so run() can skip the
     * network when the hash already matches. An empty or missing file leaves downloadedBytes at 0
     * and actualMd5 null.
     */
    private void prepareFile() {
        if (useDefaultFolder) {
            file = new File(downloadFolder + "/" + fileName);
            if (file.exists() && file.length() != 0) {
                downloadedBytes = file.length();
                actualMd5 = ChecksumUtil.calculateMd5(file);
            }
        } else {
            file = new File(filePath + "/" + fileName);
            if (file.exists() && file.length() != 0) {
                downloadedBytes = file.length();
                actualMd5 = ChecksumUtil.calculateMd5(file);
            }
        }
        // The thread is created only when setup succeeds. Otherwise start() calls run() itself.
        thread = new Thread(this, fileId);
    }

    /**
     * Resolve redirection url and return redirection url
     *
     * @return redirection url
     */
    private String resolveRedirect() {
        // Sends one GET without following redirects. A 2xx status returns the stored url
        // unchanged, a 3xx status returns its Location header, and any other status, a 3xx without
        // Location, or any exception returns null. Only one hop is resolved here; the connection
        // later opened in run() keeps HttpURLConnection's default of following redirects.
        String redirectitionUrl = null;
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "Android");
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(false);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (Strings.CI.startsWith(String.valueOf(responseCode), "20")) {
                redirectitionUrl = this.url;
            } else if (Strings.CI.startsWith(String.valueOf(responseCode), "30")) {
                String Location = connection.getHeaderField("Location");
                if (Location != null) redirectitionUrl = Location;
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
        } catch (ProtocolException e) {
        } catch (IOException e) {
        }
        return redirectitionUrl;
    }

    /**
     * Sent once per successful MD5 match, before the file is finished or moved.
     */
    private void broadcastVerified() {
        Intent intent = new Intent(DownloadService.ACTION_DOWNLOAD_VERIFIED);
        intent.putExtra("fileid", fileId);
        context.sendBroadcast(intent);
    }

    /**
     * Carries only the file id; the state and message are written to the database before each
     * call.
     */
    private void broadcastProgress() {
        Intent intent = new Intent(DownloadService.ACTION_DOWNLOAD_PROGRESS);
        intent.putExtra("fileid", fileId);
        context.sendBroadcast(intent);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void moveToSafTree() {
        database.updateState("MOVING", fileId);
        ContentResolver contentResolver = context.getContentResolver();

        FileInputStream fileInputStream;
        BufferedInputStream bufferedInputStream = null;
        OutputStream outputStream = null;

        broadcastProgress();
        File defaultPathFile = new File(downloadFolder + "/" + fileName);
        // Existence is checked with filePath as a plain path; the deletion itself goes through the
        // tree listing.
        File safTreeFile = new File(filePath + "/" + fileName);
        Uri treeuri = Uri.parse(this.treeUri);

        int actualProgressPercentage, lastProgressPercentage = 0;
        boolean copied = false;

        try {
            android.support.v4.provider.DocumentFile treeDocFile = android.support.v4.provider.DocumentFile.fromTreeUri(context, treeuri);

            // Removes the first tree entry whose name equals fileName before a new document of
            // that name is created.
            if (safTreeFile.exists()) {
                for (android.support.v4.provider.DocumentFile documentFile : treeDocFile.listFiles()) {
                    if (documentFile != null && documentFile.getName() != null && documentFile.getName().equals(fileName)) {
                        DocumentsContract.deleteDocument(context.getContentResolver(), documentFile.getUri());
                        break;
                    }
                }
            }

            Uri childrenUri = null;
            // From Lollipop on the document is created under the tree's root document; on KitKat
            // DocumentFile.createFile creates it instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeuri, DocumentsContract.getTreeDocumentId(treeuri));
                childrenUri = DocumentsContract.createDocument(contentResolver, documentUri, mimeType, fileName);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                android.support.v4.provider.DocumentFile file2DocFile = treeDocFile.createFile(mimeType, fileName);
                childrenUri = file2DocFile.getUri();
            }

            // A null document URI or output stream skips the copy, and the finally block then
            // keeps the source and fails the download.
            if (childrenUri != null) {
                outputStream = contentResolver.openOutputStream(childrenUri);
                if (outputStream != null) {

                    int total = 0;

                    fileInputStream = new FileInputStream(defaultPathFile);
                    bufferedInputStream = new BufferedInputStream(fileInputStream);

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = bufferedInputStream.read(buffer)) > 0) {
                        total += read;
                        outputStream.write(buffer, 0, read);
                        // Rounds to the nearest percent and broadcasts only on change. With
                        // fileSize 2000 and total 1024 it gives (int)(51.2 + 0.5) = 51.
                        actualProgressPercentage = (int) (total * 100.0 / fileSize.longValue() + 0.5);
                        if (lastProgressPercentage != actualProgressPercentage) {
                            lastProgressPercentage = actualProgressPercentage;
                            broadcastProgress();
                        }
                    }
                    copied = true;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The source file is removed and the download marked finished only once it is copied
            if (copied) {
                defaultPathFile.delete();
                database.updateState("FINISHED", fileId);
                scanFile(filePath + "/" + fileName);
            } else {
                database.updateMsg(fileId, "Cannot copy the file into\n" + filePath);
                database.updateState("FAILED", fileId);
            }
            broadcastProgress();
            // Closed after the state is written, whether or not the copy succeeded.
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {

            }
        }
    }

    /**
     * Must be called once. With setup failed there is no thread, so run() reports the error on the
     * caller's thread.
     */
    public void start() {
        if (thread != null) {
            thread.start();
        } else {
            run();
        }
    }

    /**
     * Sets the flag under lock; the download thread sees it after its current chunk and then waits
     * on lock until resume() or an interrupt.
     */
    public void pause() {
        synchronized (lock) {
            paused = true;
            database.updateState("PAUSE", fileId);
            broadcastProgress();
        }
    }

    /**
     * Clears the flag and wakes the download thread waiting on lock. Called while not paused, it
     * still writes DOWNLOADING and broadcasts.
     */
    public void resume() {
        synchronized (lock) {
            paused = false;
            database.updateState("DOWNLOADING", fileId);
            broadcastProgress();
            lock.notify();
        }
    }

    /**
     * The same as pause(), but no progress broadcast is sent, and the download thread ends at its
     * next wait instead of staying parked.
     */
    public void pauseSilently() {
        // The interrupt makes lock.wait throw at once, even if it arrives during a read, because
        // the interrupt status stays set until the wait; run() then returns and its finally block
        // closes the file and connection.
        synchronized (lock) {
            paused = true;
            database.updateState("PAUSE", fileId);
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    /**
     * Takes one of three paths: report the setup failure, finish a file whose existing hash
     * already matches, or download the missing bytes and verify them.
     */
    @Override
    public void run() {
        int actualProgressPercentage = 0;
        int lastProgressPercentage = 0;

        // When setup failed there is no thread, and start() runs this branch on the caller's
        // thread.
        if (failed) {
            if (database.hasDownload(fileId)) {
                database.updateMsg(fileId, errorMessage);
                database.updateState("FAILED", fileId);
            }
            Toast.makeText(context, context.getResources().getString(R.string.general_error, errorMessage), Toast.LENGTH_LONG).show();
            broadcastProgress();
        } else if (actualMd5 != null && expectedMd5 != null && Strings.CI.equals(actualMd5, expectedMd5)) {
            if (useDefaultFolder) {
                moveToSafTree();
            } else {
                database.updateState("FINISHED", fileId);
                broadcastProgress();
                scanFile(filePath + "/" + fileName);
            }
        } else {
            // A null result means the first request did not yield a usable URL.
            String redirection = resolveRedirect();
            if (redirection != null) {
                try {
                    URL url = new URL(redirection);
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("User-Agent", "Android");
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        // Asks only for the missing bytes when resuming; with downloadedBytes 4096
                        // and fileSize 10000 the header is "bytes=4096-10000".
                        if (downloadedBytes != 0)
                            connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-" + fileSize);
                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        String contentType = connection.getContentType();
                        // An int, so -1 is returned when the length is unknown or does not fit.
                        int contentLength = connection.getContentLength();
                        // A server that ignores the Range header answers 200 with the whole file,
                        // which is then written from the start.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            downloadedBytes = 0;
                        }

                        // Any status that does not start with "20" fails the download with
                        // the code and the original url.
                        if (!Strings.CI.startsWith(String.valueOf(responseCode), "20")) {
                            failed = true;
                            errorMessage = "ResponseCode : " + responseCode + "\nurl : " + this.url;
                            database.updateMsg(fileId, errorMessage);
                            database.updateState("FAILED", fileId);
                            broadcastProgress();
                        } else if (Strings.CS.startsWith(contentType, "text/html")) {
                            failed = true;
                            errorMessage = "Content Type : " + contentType + "\nResponseCode : " + responseCode + "\nurl : " + this.url;
                            database.updateMsg(fileId, errorMessage);
                            database.updateState("FAILED", fileId);
                            broadcastProgress();
                            LimitReporter limitReporter = new LimitReporter(context);
                        } else if (contentLength != -1 && contentLength < fileSize - downloadedBytes) {
                            // A length of -1 is unknown (a chunked answer, or over 2 GB) and is
                            // not checked.
                            failed = true;
                            errorMessage = "Content Lenght : " + contentLength + "\n Size needed: " + (fileSize - downloadedBytes) + "\nurl : " + this.url;
                            database.updateMsg(fileId, errorMessage);
                            database.updateState("FAILED", fileId);
                            broadcastProgress();
                            LimitReporter limitReporter = new LimitReporter(context);
                        } else {
                            InputStream inputStream = connection.getInputStream();
                            if (inputStream != null) {
                                database.updateState("DOWNLOADING", fileId);
                                // "rwd" mode writes each chunk's content synchronously to storage.
                                // The seek places new bytes after the existing ones, or at 0 after
                                // a 200.
                                randomAccessFile = new RandomAccessFile(file, "rwd");
                                randomAccessFile.seek(downloadedBytes);
                                byte[] buffer = new byte[8192];
                                int read;
                                // The loop also stops once verified is set, which the delayed
                                // check can do while bytes are still arriving.
                                while ((read = inputStream.read(buffer)) > 0 && !verified) {
                                    downloadedBytes += read;
                                    randomAccessFile.write(buffer, 0, read);
                                    // Same rounding as the move: 9950 of 10000 bytes is 99.5 + 0.5
                                    // = 100, so 100% can be reported just before the last bytes
                                    // arrive.
                                    actualProgressPercentage = (int) (downloadedBytes * 100.0 / fileSize.longValue() + 0.5);
                                    if (lastProgressPercentage != actualProgressPercentage) {
                                        lastProgressPercentage = actualProgressPercentage;
                                        broadcastProgress();
                                        // At 100% a check is scheduled on its own thread, which
                                        // hashes the file 2000 ms later. The check after the loop
                                        // still runs if that one has not yet set verified.
                                        if (actualProgressPercentage == 100 && !verified) {
                                            verifyDownload(false);
                                        }
                                    }
                                    // Block the download thread while paused
                                    synchronized (lock) {
                                        while (paused) {
                                            try {
                                                // Broadcasts before each wait so listeners see the
                                                // paused state; a spurious wakeup loops back here
                                                // while paused stays true.
                                                broadcastProgress();
                                                lock.wait();
                                            } catch (InterruptedException e) {
                                                // Leaves without verifying; the finally block still
                                                // closes the file and disconnects.
                                                return;
                                            }
                                        }
                                    }
                                }
                                // Skipped when the delayed check already verified the file;
                                // otherwise it hashes now and writes FINISHED or FAILED.
                                if (!verified) {
                                    verifyDownload(true);
                                }
                                // Sent after the loop ends for any reason other than an interrupt,
                                // including a verified stop.
                                broadcastProgress();
                            } else {
                                failed = true;
                                errorMessage = "InputStream is empty, Content Lenght : " + contentLength + "\n Size needed: " + (fileSize - downloadedBytes) + "\nurl : " + this.url;
                                database.updateMsg(fileId, errorMessage);
                                database.updateState("FAILED", fileId);
                                broadcastProgress();
                            }
                        }
                    } catch (IOException e) {
                        // An IOException whose message contains "end of stream" leaves
                        // the state unchanged.
                        if (!Strings.CS.contains(e.getMessage(), "end of stream")) {
                            database.updateState("FAILED", fileId);
                            database.updateMsg(fileId, "#2 " + e.getMessage());
                            broadcastProgress();
                        }
                    } finally {
                        // Runs for every outcome of the connection block, including the early
                        // return on interrupt.
                        try {
                            if (randomAccessFile != null) {
                                randomAccessFile.close();
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        } catch (IOException ignored) {

                        }
                    }
                } catch (MalformedURLException e) {
                    // Thrown when the redirect target is not a valid URL; it fails the download
                    // with its message.
                    if (!Strings.CS.contains(e.getMessage(), "end of stream")) {
                        database.updateState("FAILED", fileId);
                        database.updateMsg(fileId, "#1 " + e.getMessage());
                        broadcastProgress();
                    }
                }
            } else {
                // Covers every null result from resolveRedirect, which gives no separate reason.
                failed = true;
                errorMessage = "Redirect URL is null n\nurl : " + url;
                database.updateMsg(fileId, errorMessage);
                database.updateState("FAILED", fileId);
                broadcastProgress();
            }
        }
    }
}
