package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.FavoriteDatabase;
import com.dorvivia.smartshared.utils.FavoriteDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.phone.Device;

/**
 * Favorite list rows for the folder, file and user kinds, and the add dialog.
 */
public class FavoriteTest extends AppTest {

    private static RecyclerView list(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.recyclerView);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /** Taps a row and returns the screen it asked for. */
    private static Intent open(Activity screen, int row) {
        list(screen).getChildAt(row).findViewById(R.id.rippleview).performClick();
        Device.waitFor(500);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void confirm() {
        // The positive button of the latest alert; settle lets the database work and list update
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
    }

    @Test
    public void listsOpensAndRemovesFavorites() throws Exception {
        MainActivity main = launch();
        // As ViewFolder, ViewFiles and ViewUsers store them.
        FavoriteDatabase db = new FavoriteDatabase(app);
        // "Files : 2" matches song.mp3 and tune.mp3 in Music.
        db.addFavorite(id("alice/Music"), "folder", "Music", "", "Folders : 0 Files : 2", "");
        db.addFavorite(id("alice/notes.txt"), "file", "notes.txt", "", "Size : 11 B\nFile Type : text/plain", "file_text");
        // Alice has 3 folders (Music, Videos, Secret) and 6 files in all.
        db.addFavorite(userId("alice"), "user", "alice", "", "Folders : 3 Files : 6", "");

        tap(main, R.id.openFavorite);
        Favorite favorite = next(main);
        RecyclerView list = list(favorite);
        // Rows keep the order of adding: folder, file, user.
        assertEquals(3, list.getChildCount());
        assertEquals("notes.txt", name(list.getChildAt(1)));
        assertEquals("Size : 11 B\nFile Type : text/plain", ((TextView) list.getChildAt(1).findViewById(R.id.info)).getText().toString());

        // Each kind opens its own screen with its own extra: parentId, fileid or ownerId.
        Intent folder = open(favorite, 0);
        assertEquals(ViewFolder.class.getName(), folder.getComponent().getClassName());
        assertEquals(id("alice/Music"), folder.getStringExtra("parentId"));
        assertEquals(id("alice/notes.txt"), open(favorite, 1).getStringExtra("fileid"));
        Intent user = open(favorite, 2);
        assertEquals(ViewUsers.class.getName(), user.getComponent().getClassName());
        assertEquals(userId("alice"), user.getStringExtra("ownerId"));

        // A middle row, then the first: the remaining rows still remove the right entry.
        list.getChildAt(1).findViewById(R.id.removeIcon).performClick();
        confirm();
        assertFalse(db.isFavorite(id("alice/notes.txt"), "file"));
        assertEquals(2, list.getChildCount());
        // Row 0 is still the folder; removing it leaves only the user entry.
        list.getChildAt(0).findViewById(R.id.removeIcon).performClick();
        confirm();
        assertEquals(1, db.getFavoriteCount());
        assertTrue(db.isFavorite(userId("alice"), "user"));
        assertEquals(1, list.getChildCount());
        assertEquals("alice", name(list.getChildAt(0)));
    }

    @Test
    public void emptyListSaysSoAndTheDialogAddsAnItemOnce() throws Exception {
        MainActivity main = launch();
        tap(main, R.id.openFavorite);
        Favorite empty = next(main);
        // An empty list hides the scroll view and shows the general error text with the empty
        // message.
        assertEquals(View.GONE, empty.findViewById(R.id.nestedScroll).getVisibility());
        assertEquals(app.getString(R.string.general_error, app.getString(R.string.favorite_empty)),
                ((TextView) empty.findViewById(R.id.textinfo)).getText().toString());

        FavoriteDialog dialog = new FavoriteDialog(main);
        dialog.setFavoriteData(id("alice/notes.txt"), "file", "notes.txt", "", "Size : 11 B", "file_text");
        dialog.showAddDialog();
        confirm();
        assertEquals(app.getString(R.string.favorite_addsuccess, "notes.txt"), toast());
        // The same id and kind a second time give the "already" toast, and no second row is
        // stored.
        dialog.showAddDialog();
        confirm();
        assertEquals(app.getString(R.string.favorite_ready, "notes.txt"), toast());
        assertEquals(1, new FavoriteDatabase(app).getFavoriteCount());

        tap(main, R.id.openFavorite);
        // A newly started screen reads the stored entry again.
        assertEquals(1, list(next(main)).getChildCount());
    }
}
