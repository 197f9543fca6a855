package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.database.FavoriteDatabase;
import com.dorvivia.smartshared.filebrowser.QrCodeDialog;
import com.dorvivia.smartshared.utils.AppPreferences;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.phone.Device;

/**
 * The file screen's menu: download, play, QR code, favorite and sharing.
 */
public class ViewFilesMenuTest extends AppTest {

    private ViewFiles open(String path) {
        // launch() comes first; a file screen started without it reports "token null" (see
        // ViewFilesTest).
        launch();
        return start(ViewFiles.class, new Intent().putExtra("fileid", id(path)));
    }

    /** Opens the file menu and returns the view of the given row. */
    private static View row(ViewFiles view, int row) {
        // Every call opens a new menu dialog, and the row is looked up in the latest one.
        view.findViewById(R.id.menuOption).performClick();
        return ShadowDialog.getLatestDialog().findViewById(row);
    }

    private static void choose(ViewFiles view, int row) {
        row(view, row).performClick();
        Device.settle();
    }

    private File saved(String name) {
        // Downloads land in the save path from preferences under the file's own name.
        return new File(new AppPreferences(app).getSavePath(), name);
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void downloadShowsItsProgressThenPlayIsTheLocalCopy() throws Exception {
        String id = id("alice/Music/song.mp3");
        ViewFiles view = open("alice/Music/song.mp3");
        choose(view, R.id.contentDownload);

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog);
        assertTrue(progress.isShowing());
        // Once settled, the download has finished: file written, record FINISHED, bar at 100.
        assertEquals("ID3 not really a song", text(saved("song.mp3")));
        assertEquals("FINISHED", new DownloadDatabase(app).getState(id));
        assertEquals("song.mp3", ((TextView) progress.findViewById(R.id.name)).getText().toString());
        assertEquals("FINISHED", ((TextView) progress.findViewById(R.id.state_text)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.processbar)).getProgress());

        // After the download, play passes the local path instead of the stream URL used in
        // playStreamsThePreviewOnlyForMedia.
        choose(view, R.id.contentPlay);
        Intent play = shadowOf(view).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(saved("song.mp3").getPath(), play.getStringExtra("audioUrl"));
        assertEquals("song.mp3", play.getStringExtra("audioTitle"));
    }

    @Test
    public void aCopyInTheSavePathIsCheckedByMd5() throws Exception {
        String id = id("alice/notes.txt");
        ViewFiles view = open("alice/notes.txt");

        // A matching copy and no record: recorded as finished, not fetched again.
        File copy = saved("notes.txt");
        copy.getParentFile().mkdirs();
        // "hello notes" is the file's full 11 bytes, so its MD5 matches the server's.
        Files.write(copy.toPath(), "hello notes".getBytes("UTF-8"));
        copy.setLastModified(1000000000000L);
        choose(view, R.id.contentDownload);
        assertEquals("FINISHED", new DownloadDatabase(app).getState(id));
        // An unchanged modification time shows the copy was not written again.
        assertEquals(1000000000000L, copy.lastModified());

        // A record whose file no longer matches is dropped and the file fetched again (resumed).
        Files.write(copy.toPath(), "hello".getBytes("UTF-8"));
        choose(view, R.id.contentDownload);
        assertEquals("hello notes", text(copy));
        assertEquals("FINISHED", new DownloadDatabase(app).getState(id));

        // A paused download keeps its partial file and its record.
        new DownloadDatabase(app).updateState("PAUSE", id);
        Files.write(copy.toPath(), "hello".getBytes("UTF-8"));
        choose(view, R.id.contentDownload);
        // Partial content is kept as it is, not replaced with the full file.
        assertEquals("hello", text(copy));
        assertEquals("PAUSE", new DownloadDatabase(app).getState(id));
    }

    @Test
    public void namesAreMadeSafeToSave() throws Exception {
        // 120 'x' characters plus ".txt".
        String longName = new String(new char[120]).replace('\0', 'x') + ".txt";
        write("alice/what's up?.txt", "odd");
        write("alice/" + longName, "long");
        choose(open("alice/what's up?.txt"), R.id.contentDownload);
        ViewFiles view = start(ViewFiles.class, new Intent().putExtra("fileid", id("alice/" + longName)));
        choose(view, R.id.contentDownload);

        // The apostrophe and the question mark both become '_'.
        assertEquals("odd", text(saved("what_s up_.txt")));
        // The base name is cut to its first 100 characters and the extension kept: 120 x's become
        // 100.
        assertEquals("long", text(saved(longName.substring(0, 100) + ".txt")));
    }

    @Test
    public void playStreamsThePreviewOnlyForMedia() throws Exception {
        ViewFiles notes = open("alice/notes.txt");
        // For a non-media file the play row and both video-site rows are hidden.
        assertEquals(View.GONE, row(notes, R.id.contentPlay).getVisibility());
        assertEquals(View.GONE, row(notes, R.id.contentFb).getVisibility());
        assertEquals(View.GONE, row(notes, R.id.contentYt).getVisibility());

        String id = id("alice/Videos/clip.mp4");
        ViewFiles clip = start(ViewFiles.class, new Intent().putExtra("fileid", id));
        choose(clip, R.id.contentPlay);
        Intent play = shadowOf(clip).getNextStartedActivity();
        assertEquals(MoviePlayer.class.getName(), play.getComponent().getClassName());
        assertEquals("https://api.4shared.com/get/" + id + "/clip.mp4", play.getStringExtra("videoUrl"));
        assertEquals("clip.mp4", play.getStringExtra("videoTitle"));
    }

    @Test
    public void qrDialogShowsTheFileLink() throws Exception {
        ViewFiles view = open("alice/notes.txt");
        choose(view, R.id.contentQr);

        QrCodeDialog qr = (QrCodeDialog) view.getFragmentManager().findFragmentByTag("QR Code");
        // Reads the pixels back and decodes them with ZXing, so the test checks the encoded link
        // itself, not just that an image was drawn.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.getView().findViewById(R.id.qrImage)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("https://www.4shared.com/document/" + id("alice/notes.txt") + "/notes.txt", link);
    }

    @Test
    public void favoriteIsAddedOnceConfirmed() throws Exception {
        String id = id("alice/notes.txt");
        ViewFiles view = open("alice/notes.txt");
        choose(view, R.id.contentFavorite);
        // Choosing the row only asks; nothing is stored until the dialog is confirmed.
        assertTrue(!new FavoriteDatabase(app).isFavorite(id, "file"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(new FavoriteDatabase(app).isFavorite(id, "file"));
        assertEquals("notes.txt was added to your favorites.", toast());
        assertEquals("notes.txt", new FavoriteDatabase(app).getFavorites().get(0).get("name"));

        ViewFiles again = start(ViewFiles.class, new Intent().putExtra("fileid", id));
        // A file already in favorites gets no favorite row.
        assertEquals(View.GONE, row(again, R.id.contentFavorite).getVisibility());
    }

    @Test
    public void shareNeedsTheDownloadAndPromptsToInstallAMissingApp() throws Exception {
        ViewFiles view = open("alice/notes.txt");
        choose(view, R.id.contentMessenger);
        // Sharing needs a local copy, so it is refused before any download.
        assertEquals("Download the file first, then share it.", toast());

        choose(view, R.id.contentDownload);
        choose(view, R.id.contentMessenger);
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        // The target app is not installed on the test device, so confirming opens its store page.
        assertEquals("Messenger is not installed. Install it now?", shadowOf(install).getMessage().toString());
        install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        Intent market = shadowOf(view).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.facebook.orca"), market.getData());

        choose(view, R.id.contentShare);
        // Share wraps an ACTION_SEND in a chooser. The sent stream is the file URI of the saved
        // copy.
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(Uri.fromFile(saved("notes.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
