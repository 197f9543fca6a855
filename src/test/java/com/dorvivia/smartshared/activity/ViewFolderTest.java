package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.DownloadDatabase;
import com.dorvivia.smartshared.database.FavoriteDatabase;
import com.dorvivia.smartshared.database.HistoryDatabase;
import com.dorvivia.smartshared.utils.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.phone.Device;

/**
 * Covers the folder screen: its info text, paging, the play menu, favorites, and the messages
 * shown for folders it cannot load.
 */
public class ViewFolderTest extends AppTest {

    /**
     * The screen takes the folder from the "parentId" extra, the same extra a tapped child folder
     * passes on.
     */
    private ViewFolder open(String path) {
        return start(ViewFolder.class, new Intent().putExtra("parentId", id(path)));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsInfoFoldersPagedFilesPlayAllAndFavorite() throws Exception {
        // The folder already holds song.mp3 and tune.mp3, so these ten make 12 files. The first
        // page shows ten of them and the second page shows two.
        for (int i = 0; i < 10; i++) {
            write("alice/Music/t" + i + ".mp3", "track " + i);
        }
        write("alice/Music/Live/live.mp3", "live");
        // Downloaded copies: song.mp3 intact, tune.mp3 changed since.
        File saved = temp.newFolder("saved");
        DownloadDatabase downloads = new DownloadDatabase(app);
        for (String name : new String[] {"song.mp3", "tune.mp3"}) {
            byte[] bytes = Files.readAllBytes(new File(data, "alice/Music/" + name).toPath());
            // tune.mp3 is saved with one byte of other content, so its copy no longer matches the
            // checksum recorded below.
            Files.write(new File(saved, name).toPath(), name.equals("song.mp3") ? bytes : new byte[1]);
            // The checksum is taken from the server's bytes, not from the saved copy. A saved copy
            // counts as verified only when its bytes hash to this value.
            String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
            downloads.addDownload(id("alice/Music/" + name), "", name, "", (long) bytes.length, "file_audio", saved.getPath(), "audio/mpeg", md5);
        }
        launch();
        ViewFolder folder = open("alice/Music");

        assertEquals("Music", ((Toolbar) folder.findViewById(R.id.toolbar)).getTitle().toString());
        String info = text(folder, R.id.folderinfo);
        assertTrue(info, info.contains("Folder ID : " + id("alice/Music")) && info.contains("Name : Music"));
        // Opening the folder records it in history. The refused private folder below gives false
        // here.
        assertTrue(new HistoryDatabase(app).refreshHistory(id("alice/Music"), "folder"));

        // The child folder first, then the first page of ten files and its ad row.
        ViewGroup list = (ViewGroup) folder.findViewById(R.id.recyclerView);
        // 1 child folder + 10 files + 1 ad row = 12 rows.
        assertEquals(12, list.getChildCount());
        assertEquals("Live", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("song.mp3", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.rippleview).performClick();
        // The child screen is looked for only after the wait, since the click does not start it at
        // once.
        Device.waitFor(500);
        Intent child = shadowOf(folder).getNextStartedActivity();
        assertEquals(ViewFolder.class.getName(), child.getComponent().getClassName());
        assertEquals(id("alice/Music/Live"), child.getStringExtra("parentId"));

        // Scrolled to the end the second page loads; at the last page no further request is made.
        NestedScrollView scroll = (NestedScrollView) folder.findViewById(R.id.nestedScroll);
        // 1 << 20 = 1,048,576 px, past any content height, so this always reaches the end.
        scroll.scrollTo(0, 1 << 20);
        Device.settle();
        // The second page adds its two files: 12 + 2 = 14 rows, with tune.mp3 last at index 13.
        assertEquals(14, list.getChildCount());
        assertEquals("tune.mp3", ((TextView) list.getChildAt(13).findViewById(R.id.name)).getText().toString());
        // Scrolling back up and down again reaches the end a second time. The count staying at 14
        // shows no third page was asked for.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 1 << 20);
        Device.settle();
        assertEquals(14, list.getChildCount());

        // Play all: only the audio row is offered; the player gets every file of both pages, a
        // verified downloaded copy in place of its preview.
        tap(folder, R.id.menuPlay);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(View.GONE, menu.findViewById(R.id.contentVideo).getVisibility());
        menu.findViewById(R.id.contentAudio).performClick();
        Intent play = shadowOf(folder).getNextStartedActivity();
        assertEquals(MusicPlayer.class.getName(), play.getComponent().getClassName());
        JSONArray playlist = new JSONObject(play.getStringExtra("playlist")).getJSONArray("list");
        // 10 t*.mp3 + song.mp3 + tune.mp3 = 12 entries. live.mp3 sits in a child folder and is not
        // included.
        assertEquals(12, playlist.length());
        assertEquals("song.mp3", playlist.getJSONObject(0).getString("audioTitle"));
        // song.mp3's saved copy matches its checksum, so the local path is played.
        assertEquals(saved.getPath() + "/song.mp3", playlist.getJSONObject(0).getString("audioUrl"));
        // tune.mp3's copy fails the check, so its server URL is used instead, as the last entry at
        // index 11.
        assertEquals("https://api.4shared.com/get/" + id("alice/Music/tune.mp3") + "/tune.mp3", playlist.getJSONObject(11).getString("audioUrl"));
        assertEquals(0, play.getIntExtra("position", -1));

        // Favorite from the same menu.
        tap(folder, R.id.menuPlay);
        ShadowDialog.getLatestDialog().findViewById(R.id.contentFavorite).performClick();
        // Adding a favorite asks for confirmation first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(new FavoriteDatabase(app).isFavorite(id("alice/Music"), "folder"));
        assertEquals("Music was added to your favorites.", toast());
    }

    @Test
    public void playRowShowsOnceALaterPageHoldsMedia() throws Exception {
        for (int i = 0; i < 10; i++) {
            write("alice/Docs/d" + i + ".txt", "doc " + i);
        }
        write("alice/Docs/z.mp3", "late tune");
        launch();
        ViewFolder folder = open("alice/Docs");
        tap(folder, R.id.menuPlay);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The first page holds only the ten .txt files, so no audio row is offered yet.
        assertEquals(View.GONE, menu.findViewById(R.id.contentAudio).getVisibility());
        menu.dismiss();

        NestedScrollView scroll = (NestedScrollView) folder.findViewById(R.id.nestedScroll);
        // Loading the second page brings in z.mp3, and the menu built afterwards offers audio.
        scroll.scrollTo(0, 1 << 20);
        Device.settle();
        tap(folder, R.id.menuPlay);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.contentAudio).getVisibility());
    }

    @Test
    public void privateUnknownAndTokenlessFoldersAreRefused() throws Exception {
        launch();
        ViewFolder secret = open("alice/Secret");
        assertEquals("The folder " + id("alice/Secret") + " is private.", text(secret, R.id.textinfo));
        // A private folder hides the list and leaves no history entry.
        assertEquals(View.GONE, secret.findViewById(R.id.nestedScroll).getVisibility());
        assertFalse(new HistoryDatabase(app).refreshHistory(id("alice/Secret"), "folder"));

        ViewFolder unknown = open("alice/nowhere");
        assertEquals("Something went wrong: Folder not found: " + id("alice/nowhere"), text(unknown, R.id.textinfo));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Reload starts the same folder again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Reload closes this screen and opens a new one for the same id.
        assertTrue(unknown.isFinishing());
        assertEquals(id("alice/nowhere"), shadowOf(unknown).getNextStartedActivity().getStringExtra("parentId"));

        // Without a token the screen asks for one instead of loading.
        new AppPreferences(app).setOauthTokens("", "");
        ViewFolder tokenless = open("alice/Music");
        // The error still shows "token null", but a token has been fetched meanwhile and nothing
        // else is started.
        assertEquals("Something went wrong: token null", text(tokenless, R.id.textinfo));
        assertNotNull(new AppPreferences(app).getOauthToken());
        assertFalse(new AppPreferences(app).getOauthToken().isEmpty());
        assertNull(shadowOf(tokenless).getNextStartedActivity());
    }
}
