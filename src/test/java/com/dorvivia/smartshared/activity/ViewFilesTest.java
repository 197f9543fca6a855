package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.HistoryDatabase;
import com.dorvivia.smartshared.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * The file screen's details, thumbnail, history and its handling of token and server errors.
 */
public class ViewFilesTest extends AppTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void fileLinkShowsMetadataAndKeepsTheRecentEntry() throws Exception {
        // Changed in the evening, local time: the screen shows a 24-hour clock.
        long modified = new GregorianCalendar(2020, Calendar.MAY, 17, 23, 16, 5).getTimeInMillis();
        new File(data, "alice/notes.txt").setLastModified(modified);
        String link = "https://www.4shared.com/document/" + id("alice/notes.txt") + "/notes.txt";
        // A view link on the main screen reaches the file screen in two hops, hence
        // next(next(main)).
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        ViewFiles view = next(next(main));

        assertEquals("notes.txt", text(view.findViewById(R.id.title)));
        String info = text(view.findViewById(R.id.fileinfo));
        assertTrue(info, info.contains("File ID : " + id("alice/notes.txt") + "\n"));
        assertTrue(info, info.contains("Date : 17-05-2020 23:16:05\n"));
        // 11 B is the length of "hello notes".
        assertTrue(info, info.contains("Size : 11 B\n"));
        assertTrue(info, info.contains("File Type : text/plain\n"));
        assertTrue(info, info.contains("Md5 : 9d106c683ef11c5a57d8c6d599c9ea57\n"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.menuOption).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.info).getVisibility());

        // Saved locally once, however often the file is opened, and sent to the server.
        start(ViewFiles.class, new Intent().putExtra("fileid", id("alice/notes.txt")));
        HashMap<String, String> recent = new HistoryDatabase(app).getHistories().get(0);
        assertEquals(1, new HistoryDatabase(app).getHistoryCount());
        assertEquals(id("alice/notes.txt"), recent.get("fileid"));
        assertEquals("notes.txt", recent.get("name"));
        assertEquals("File type : text/plain\nSize : 11 B", recent.get("info"));
        RecyclerView sent = (RecyclerView) start(RecentList.class, new Intent()).findViewById(R.id.recyclerView);
        assertEquals("notes.txt", text(sent.getChildAt(0).findViewById(R.id.name)));
    }

    /** Puts a red 40x20 image on the server and starts the app with HD thumbnails on. */
    private void redPhotoWithHdThumbnails() throws Exception {
        // 40 wide, so a header width of 40 shows the full image rather than a scaled thumbnail.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(data, "alice/photo.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        launch();
        // Set after launch() and before the file screen starts, since that screen reads it on
        // start.
        new AppPreferences(app).setHdThumb(true);
    }

    private static Bitmap header(ViewFiles view) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.thumbPicture)).getDrawable()).getBitmap();
    }

    @Test
    public void imageShowsItsHdThumbnailInTheHeader() throws Exception {
        redPhotoWithHdThumbnails();
        ViewFiles view = start(ViewFiles.class, new Intent().putExtra("fileid", id("alice/photo.png")));

        assertEquals(40, header(view).getWidth());
        assertEquals(Color.RED, header(view).getPixel(5, 5));
        // With HD on, the history thumbnail is the file's direct get URL.
        assertEquals("https://api.4shared.com/get/" + id("alice/photo.png") + "/photo.png",
                new HistoryDatabase(app).getHistories().get(0).get("thumb"));
    }

    @Test
    public void hdLookupWithoutAnswerShowsTheNormalThumbnail() throws Exception {
        redPhotoWithHdThumbnails();
        // The HD thumbnail lookup answers 404: the normal thumbnail must still show and no
        // progress may be left on screen.
        failUnder(1, "/v1_2/files/" + id("alice/photo.png") + "/thumbnail", 404);
        ViewFiles view = start(ViewFiles.class, new Intent().putExtra("fileid", id("alice/photo.png")));

        assertEquals(Color.RED, header(view).getPixel(5, 5));
        assertFalse(progressShown());
    }

    @Test
    public void withoutTokenTheTokenIsFetched() {
        // No launch() first, so no token is stored. The screen reports it, fetches one, and
        // records no history.
        ViewFiles view = start(ViewFiles.class, new Intent().putExtra("fileid", id("alice/notes.txt")));

        assertEquals("Something went wrong: token null", text(view.findViewById(R.id.textinfo)));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(new AppPreferences(app).getOauthToken());
        assertEquals("Update Token Success", toast());
        assertEquals(0, new HistoryDatabase(app).getHistoryCount());
    }

    @Test
    public void tokenUnknownToTheServerIsRenewedAndReloadShowsTheFile() throws Exception {
        AppPreferences prefs = new AppPreferences(app);
        prefs.setOauthTokens("stale", "stale");
        ViewFiles view = start(ViewFiles.class, new Intent().putExtra("fileid", id("alice/notes.txt")));
        // A token the server does not know is rejected, then renewed. Reload from the dialog then
        // opens the file.
        assertEquals("Something went wrong: Unauthorized", text(view.findViewById(R.id.textinfo)));
        assertEquals("Update Token Success", toast());
        assertFalse("stale".equals(prefs.getOauthToken()));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        standin.phone.Device.settle();
        assertEquals("notes.txt", text(next(view).findViewById(R.id.title)));
    }

    @Test
    public void unknownFileShowsTheServerErrorAndReloads() throws Exception {
        launch();
        // An id the server does not know.
        ViewFiles view = start(ViewFiles.class, new Intent().putExtra("fileid", "0badf11e"));

        assertEquals("Something went wrong: File not found: 0badf11e", text(view.findViewById(R.id.textinfo)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.info).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.nestedScroll).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.menuOption).getVisibility());
        // A failed load hides the details and the menu and records no history.
        assertEquals(0, new HistoryDatabase(app).getHistoryCount());

        // Reload starts the screen again for the same file.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        standin.phone.Device.settle();
        // Reload finishes this screen and starts a new one for the same id, which fails the same
        // way.
        assertTrue(view.isFinishing());
        ViewFiles again = next(view);
        assertEquals("Something went wrong: File not found: 0badf11e", text(again.findViewById(R.id.textinfo)));
    }
}
