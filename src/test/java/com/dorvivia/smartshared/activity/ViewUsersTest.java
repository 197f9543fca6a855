package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.FavoriteDatabase;
import com.dorvivia.smartshared.utils.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.phone.Device;

/**
 * Covers the user screen reached from a pasted user link: its info, root folder, favorite, and
 * error messages.
 */
public class ViewUsersTest extends AppTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void userLinkShowsTheUserItsRootFolderAndFavorite() throws Exception {
        MainActivity main = launch();
        tap(main, R.id.openLink);
        Transload transload = next(main);
        ((EditText) transload.findViewById(R.id.editTextTransload)).setText("https://www.4shared.com/u/" + userId("alice") + "/alice");
        tap(transload, R.id.buttonTransload);
        ViewUsers users = next(transload);

        assertEquals("alice", ((Toolbar) users.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("User ID : " + userId("alice") + "\nName : alice\nFolders : 3 Files : 5", text(users, R.id.userinfo));

        tap(users, R.id.rootFolder);
        ViewFolder root = next(users);
        assertEquals("alice", ((Toolbar) root.findViewById(R.id.toolbar)).getTitle().toString());

        tap(users, R.id.addFavorite);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertTrue(new FavoriteDatabase(app).isFavorite(userId("alice"), "user"));
        assertEquals("alice was added to your favorites.", toast());

        // A favorite user is not offered again.
        users = start(ViewUsers.class, new Intent().putExtra("ownerId", userId("alice")));
        assertEquals(View.GONE, users.findViewById(R.id.addFavorite).getVisibility());

        // Its root folder is a favorite of its own: removing the user leaves it.
        FavoriteDatabase favorites = new FavoriteDatabase(app);
        // The root folder is stored under the folder id, apart from the user id. Deleting the
        // user's favorite removes only the user entry.
        favorites.addFavorite(id("alice"), "folder", "alice", "", "", "");
        favorites.deleteFavorite(userId("alice"));
        assertTrue(favorites.isFavorite(id("alice"), "folder"));
    }

    @Test
    public void missingTokenAndServerErrorAreShown() {
        // A folder id is passed as "ownerId" on purpose. The first start has no token and only
        // reports that.
        Intent intent = new Intent().putExtra("ownerId", id("alice/Music"));
        ViewUsers users = start(ViewUsers.class, intent);
        assertEquals(users.getString(R.string.general_error, "token null"), text(users, R.id.textinfo));
        assertFalse(new AppPreferences(app).getOauthToken().isEmpty());

        // With the token fetched meanwhile, the server refuses a folder id as a user.
        users = start(ViewUsers.class, intent);
        String error = users.getString(R.string.general_error, "User not found: " + id("alice/Music"));
        assertEquals(error, text(users, R.id.textinfo));
        assertEquals(error, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
