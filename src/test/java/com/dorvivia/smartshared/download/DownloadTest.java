package com.dorvivia.smartshared.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.DownloadList;
import com.dorvivia.smartshared.activity.MainActivity;
import com.dorvivia.smartshared.activity.MusicPlayer;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.database.FavoriteDatabase;
import com.dorvivia.smartshared.database.HistoryDatabase;
import com.dorvivia.smartshared.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;

import standin.phone.Device;

import com.sun.net.httpserver.HttpServer;

/**
 * Covers DownloadService and the download list: checksum checks, pause and resume, partial files,
 * copy mode, and failure messages.
 */
public class DownloadTest extends AppTest {

    private DownloadDatabase db;
    private String savePath;

    @Before
    public void openDatabase() {
        // A fresh database handle and save path for every test.
        db = new DownloadDatabase(app);
        savePath = new AppPreferences(app).getSavePath();
    }

    private String md5(File file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath())));
    }

    /** Records the download as ViewFiles does, with what the server tells of the file. */
    private String record(String path, String mime, String icon) throws Exception {
        File file = new File(data, path);
        db.addDownload(id(path), "https://api.4shared.com/download/" + id(path), file.getName(), "", file.length(), icon, savePath, mime, md5(file));
        return id(path);
    }

    private void send(String action, String fileId) {
        // The service reads the action and the "fileid" extra.
        app.startService(new Intent(app, DownloadService.class).setAction(action).putExtra("fileid", fileId));
    }

    /** Starts a large download and pauses it once part of it is on disk. */
    private String startAndPause(String path) throws Exception {
        // 4 << 20 = 4,194,304 bytes, large enough for the pause to land mid-transfer. The seed
        // ties the content to the path, so each path gets the same bytes on every run.
        byte[] bytes = new byte[4 << 20];
        new Random(path.hashCode()).nextBytes(bytes);
        new File(data, path).getParentFile().mkdirs();
        Files.write(new File(data, path).toPath(), bytes);
        String fileId = record(path, "application/octet-stream", "file_unknown");
        File saved = new File(savePath, new File(path).getName());
        send(DownloadService.ACTION_DOWNLOAD, fileId);
        Device.runServices();
        // Waits up to 10 s for the first bytes on disk, so the pause always catches a started
        // download.
        for (long end = System.currentTimeMillis() + 10000; saved.length() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(1);
        }
        send(DownloadService.ACTION_PAUSE, fileId);
        Device.settle();
        long partial = saved.length();
        // After the pause the length must stay the same 300 ms later, which shows writing has
        // stopped.
        Device.waitFor(300);
        assertEquals("PAUSE", db.getState(fileId));
        assertTrue(partial > 0 && partial < bytes.length);
        assertEquals(partial, saved.length());
        return fileId;
    }

    private static View row(Activity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void downloadsWithItsMd5CheckedAndActsOnTheFinishedRow() throws Exception {
        MainActivity main = launch();
        String song = record("alice/Music/song.mp3", "audio/mpeg", "file_audio");
        send(DownloadService.ACTION_DOWNLOAD, song);
        Device.settle();
        assertEquals("FINISHED", db.getState(song));
        File saved = new File(savePath, "song.mp3");
        assertEquals(md5(new File(data, "alice/Music/song.mp3")), md5(saved));

        tap(main, R.id.openDownload);
        DownloadList list = next(main);
        View row = row(list, 0);
        assertEquals("song.mp3", text(row, R.id.name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fileinfo).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.processbar).getVisibility());
        // Tapping the row content opens its action menu.
        row.findViewById(R.id.layout_content).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_menu).getVisibility());

        row.findViewById(R.id.layout_play_text).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getPath(), play.getStringExtra("audioUrl"));
        row.findViewById(R.id.layout_open_with_text).performClick();
        // "Open with" goes through a chooser. The wrapped intent carries the saved file and the
        // audio MIME family.
        Intent open = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), open.getData());
        assertEquals("audio/*", open.getType());

        // The play menu (menu_search) plays every finished audio file.
        tap(list, R.id.menuPlay);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.contentVideo).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.contentAudio).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getStringExtra("playlist").contains("song.mp3"));

        row.findViewById(R.id.layout_view_text).performClick();
        assertEquals(song, shadowOf(list).getNextStartedActivity().getStringExtra("fileid"));

        // The file is looked for when tapped; once gone, the row says so and discard drops the record.
        assertTrue(saved.delete());
        row.findViewById(R.id.layout_play_text).performClick();
        assertEquals(app.getString(R.string.downloadlist_filenotexists, "song.mp3"), toast());
        row.findViewById(R.id.layout_discard_text).performClick();
        confirm();
        assertFalse(db.hasDownload(song));
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals(app.getString(R.string.downloadlist_deletefile_filenotfound, "song.mp3") + "\n", toast());
    }

    @Test
    public void pausesResumesAndDiscardsFromTheList() throws Exception {
        MainActivity main = launch();
        // Rows are listed newest first, so "first" is at index 1 and "second" at index 0.
        String first = startAndPause("alice/first.bin");
        String second = startAndPause("alice/second.bin");

        tap(main, R.id.openDownload);
        DownloadList list = next(main);
        assertEquals("PAUSE", text(row(list, 1), R.id.state_text));
        // The resumed download finishes with the server's checksum. The paused part was kept and
        // completed, not damaged.
        row(list, 1).findViewById(R.id.startPause).performClick();
        Device.settle();
        assertEquals("FINISHED", db.getState(first));
        assertEquals(md5(new File(data, "alice/first.bin")), md5(new File(savePath, "first.bin")));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.fileinfo).getVisibility());

        row(list, 0).findViewById(R.id.layout_content).performClick();
        // A paused file has no file actions yet.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_play_text).getVisibility());
        row(list, 0).findViewById(R.id.layout_discard_text).performClick();
        confirm();
        assertFalse(db.hasDownload(second));
        assertFalse(new File(savePath, "second.bin").exists());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount());
        // Download threads are named after the file id. None for the discarded file may remain.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse("the discarded download still runs", thread.getName().equals(second));
        }
    }

    @Test
    public void resumesFromAPartialFile() throws Exception {
        launch();
        // The 5 bytes already saved are a prefix of the 11-byte server file. The result must be
        // the whole file once, not the prefix written twice.
        Files.write(new File(savePath, "notes.txt").toPath(), "hello".getBytes("UTF-8"));
        String notes = record("alice/notes.txt", "text/plain", "file_text");
        send(DownloadService.ACTION_DOWNLOAD, notes);
        Device.settle();
        assertEquals("FINISHED", db.getState(notes));
        assertEquals("hello notes", new String(Files.readAllBytes(new File(savePath, "notes.txt").toPath()), "UTF-8"));
    }

    @Test
    public void aServerIgnoringRangeOrSendingChunksStillGivesTheWholeFile() throws Exception {
        launch();
        byte[] notes = "hello notes".getBytes("UTF-8");
        // The contexts added here are removed after the downloads finish, so later requests do not
        // reach them.
        HttpServer https = ((HttpServer[]) System.getProperties().get("standin.servers"))[1];
        https.createContext("/whole", ex -> {
            // This answer ignores any range and sends all 11 bytes with status 200. The saved
            // "hello" must be replaced, not appended to ("hellohello notes").
            ex.sendResponseHeaders(200, notes.length);
            ex.getResponseBody().write(notes);
            ex.close();
        });
        https.createContext("/chunked", ex -> {
            // A length of 0 makes the JDK server send a chunked body with no Content-Length
            // header.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(notes);
            ex.close();
        });
        String md5 = md5(new File(data, "alice/notes.txt"));
        Files.write(new File(savePath, "whole.txt").toPath(), "hello".getBytes("UTF-8"));
        // Both records carry the 11-byte size and checksum of alice/notes.txt, which is also what
        // these handlers send.
        db.addDownload("whole", "https://api.4shared.com/whole", "whole.txt", "", 11L, "file_text", savePath, "text/plain", md5);
        db.addDownload("chunked", "https://api.4shared.com/chunked", "chunked.txt", "", 11L, "file_text", savePath, "text/plain", md5);
        send(DownloadService.ACTION_DOWNLOAD, "whole");
        send(DownloadService.ACTION_DOWNLOAD, "chunked");
        Device.settle();
        https.removeContext("/whole");
        https.removeContext("/chunked");

        assertEquals("FINISHED", db.getState("whole"));
        assertEquals("hello notes", new String(Files.readAllBytes(new File(savePath, "whole.txt").toPath()), "UTF-8"));
        assertEquals("FINISHED", db.getState("chunked"));
    }

    @Test
    public void copyModeDiscardsTheSavedFileAndKeepsAFileItCouldNotCopy() throws Exception {
        MainActivity main = launch();
        File card = temp.newFolder("card");
        AppPreferences prefs = new AppPreferences(app);
        prefs.setCopyFile(true);
        // Copy mode with a tree URI that no provider serves.
        prefs.setTreeUri("content://com.example.nothing/tree/card");
        File song = new File(card, "song.mp3");
        Files.copy(new File(data, "alice/Music/song.mp3").toPath(), song.toPath());
        // The record points into the card folder and is marked finished directly, with no
        // download.
        db.addDownload("song", "", "song.mp3", "", song.length(), "file_audio", card.getPath(), "audio/mpeg", md5(song));
        db.updateState("FINISHED", "song");

        tap(main, R.id.openDownload);
        DownloadList list = next(main);
        row(list, 0).findViewById(R.id.layout_content).performClick();
        row(list, 0).findViewById(R.id.layout_discard_text).performClick();
        confirm();
        // In copy mode, discard deletes the file in the record's own folder.
        assertFalse(song.exists());

        // No provider serves the tree: the copy fails and the downloaded file stays.
        String notes = id("alice/notes.txt");
        db.addDownload(notes, "https://api.4shared.com/download/" + notes, "notes.txt", "", 11L, "file_text", card.getPath(), "text/plain", md5(new File(data, "alice/notes.txt")));
        send(DownloadService.ACTION_DOWNLOAD, notes);
        Device.settle();
        assertEquals("FAILED", db.getState(notes));
        assertTrue(db.getMsg(notes), db.getMsg(notes).startsWith("Cannot copy the file into"));
        // The failed copy leaves the downloaded file in the save path.
        assertTrue(new File(savePath, "notes.txt").exists());
    }

    @Test
    public void upgradedDatabasesAreEmptyAndUsable() {
        // Upgrading from version 1 to 2 leaves every database empty, and each stays writable
        // afterwards.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        db.addDownload("a", "u", "a.txt", "", 1L, "file_text", savePath, "text/plain", "x");
        assertTrue(db.hasDownload("a"));
        HistoryDatabase history = new HistoryDatabase(app);
        history.onUpgrade(history.getWritableDatabase(), 1, 2);
        assertEquals(0, history.getHistoryCount());
        FavoriteDatabase favorites = new FavoriteDatabase(app);
        favorites.onUpgrade(favorites.getWritableDatabase(), 1, 2);
        assertFalse(favorites.isFavorite("a", "file"));
    }

    @Test
    public void failedDownloadsAreRecordedWithTheirMessage() throws Exception {
        MainActivity main = launch();
        // The server's file changes after the app read its MD5: same length, other bytes.
        String song = record("alice/Music/song.mp3", "audio/mpeg", "file_audio");
        write("alice/Music/song.mp3", "ID3 not really a SONG");
        // The file shrank: the answer is shorter than the recorded size.
        String tune = record("alice/Music/tune.mp3", "audio/mpeg", "file_audio");
        write("alice/Music/tune.mp3", "short");
        // A name that leaves the save folder is refused before anything is fetched.
        db.addDownload("escape", "https://api.4shared.com/download/" + id("alice/notes.txt"), "../notes.txt", "", 11L, "file_text", savePath, "text/plain", "x");
        // A limit page: the server answers HTML instead of the file.
        HttpServer https = ((HttpServer[]) System.getProperties().get("standin.servers"))[1];
        https.createContext("/limit", ex -> {
            byte[] page = "<html>limit reached</html>".getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        // The checksum "x" is never reached; the content type check refuses the page first.
        db.addDownload("limit", "https://api.4shared.com/limit", "limit.txt", "", 11L, "file_text", savePath, "text/plain", "x");
        send(DownloadService.ACTION_DOWNLOAD, song);
        send(DownloadService.ACTION_DOWNLOAD, tune);
        send(DownloadService.ACTION_DOWNLOAD, "escape");
        send(DownloadService.ACTION_DOWNLOAD, "limit");
        Device.settle();
        https.removeContext("/limit");

        assertEquals("FAILED", db.getState(song));
        assertTrue(db.getMsg(song), db.getMsg(song).startsWith("Invalid MD5 Checksum"));
        assertEquals("FAILED", db.getState(tune));
        // The message starts with the length actually received: 5 bytes for "short".
        assertTrue(db.getMsg(tune), db.getMsg(tune).startsWith("Content Lenght : 5\n"));
        assertEquals("FAILED", db.getState("escape"));
        assertTrue(db.getMsg("escape").startsWith("Invalid file name"));
        assertEquals("FAILED", db.getState("limit"));
        assertTrue(db.getMsg("limit"), db.getMsg("limit").startsWith("Content Type : text/html"));

        tap(main, R.id.openDownload);
        DownloadList list = next(main);
        // The four records listed newest first are limit, escape, tune, song, so tune is row 2.
        View row = row(list, 2);
        assertEquals("FAILED", text(row, R.id.state_text));
        row.findViewById(R.id.layout_content).performClick();
        // Tapping a failed row shows its stored message.
        assertEquals(db.getMsg(tune), toast());

        // Retried once the server has the whole file again.
        write("alice/Music/tune.mp3", "another tune");
        row.findViewById(R.id.startPause).performClick();
        Device.settle();
        assertEquals("FINISHED", db.getState(tune));
    }
}
