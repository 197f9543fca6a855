package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.database.HistoryDatabase;
import com.dorvivia.smartshared.utils.AppPreferences;

import org.junit.Test;

/**
 * Launch state, the history list with its ad row, and links handed to the app.
 */
public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTokenAndHistoryAndOpensScreens() throws Exception {
        // Stored before launch so that the first screen lists it.
        new HistoryDatabase(app).addHistory(id("alice/notes.txt"), "file", "notes.txt", "", "11 B", "file_text");
        MainActivity main = launch();

        assertNotNull(MainActivity.adManager);
        // Launching fetches the token and stores it in the preferences.
        assertNotNull(new AppPreferences(app).getOauthToken());
        RecyclerView history = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertEquals(1, history.getChildCount());
        assertEquals("notes.txt", ((TextView) history.getChildAt(0).findViewById(R.id.name)).getText().toString());

        history.getChildAt(0).findViewById(R.id.rippleview).performClick();
        standin.phone.Device.waitFor(500);
        Intent file = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewFiles.class.getName(), file.getComponent().getClassName());
        assertEquals(id("alice/notes.txt"), file.getStringExtra("fileid"));

        // Eleven entries: an ad row follows the tenth.
        for (int i = 0; i < 10; i++) {
            // These ids name no file under the data folder; they are only listed, never opened.
            new HistoryDatabase(app).addHistory("f" + i, "file", "file" + i, "", "1 B", "file_text");
        }
        // Called directly so the screen reads the history again without being restarted.
        main.onResume();
        // 11 entries and one ad row make 12; row 10 shows only the ad.
        assertEquals(12, history.getChildCount());
        assertEquals(View.VISIBLE, history.getChildAt(10).findViewById(R.id.fbads).getVisibility());
        assertEquals(View.GONE, history.getChildAt(10).findViewById(R.id.rippleview).getVisibility());
        assertEquals(View.VISIBLE, history.getChildAt(11).findViewById(R.id.rippleview).getVisibility());

        tap(main, R.id.openCategory);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryList.class.getName(), category.getComponent().getClassName());
        assertEquals("category", category.getStringExtra("content"));
    }

    @Test
    public void linkHandedToTheAppOpensInTransload() throws Exception {
        // A folder link built from the id of alice/Music; the screen shows it unchanged in its
        // text field.
        String link = "https://www.4shared.com/folder/" + id("alice/Music") + "/Music";
        MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Transload transload = next(main);
        assertEquals(link, ((TextView) transload.findViewById(R.id.editTextTransload)).getText().toString());
    }
}
