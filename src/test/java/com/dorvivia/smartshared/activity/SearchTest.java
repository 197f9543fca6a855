package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.phone.Device;

/**
 * Drives the search screen from the main screen's search field. These tests rely on the tab order:
 * 0 relevance, 1 latest, 2 every category, 3 music, 4 video.
 */
public class SearchTest extends AppTest {

    /**
     * Empty queries are passed through too: the search screen itself reports them (see
     * emptyQueryAndNothingFoundAreReported).
     */
    private Search search(String query) throws Exception {
        MainActivity main = launch();
        ((EditText) main.findViewById(R.id.searchQuery)).setText(query);
        tap(main, R.id.buttonSearch);
        return next(main);
    }

    /** Selects a tab and returns its page. */
    private static View tab(Search search, int position) {
        ((ViewGroup) search.findViewById(R.id.tabLayout)).getChildAt(position).performClick();
        // Selecting a tab is what starts that tab's load, so let it finish before reading the
        // page.
        Device.settle();
        // Pager child index is taken to equal tab position, so every page must already be
        // attached.
        return ((ViewGroup) search.findViewById(R.id.viewPager)).getChildAt(position);
    }

    private static String name(View page, int row) {
        ViewGroup list = (ViewGroup) page.findViewById(R.id.recyclerView);
        // The row is a child index among the list's laid-out rows, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    /**
     * Fails if the next started activity is not the given player. Returns the "list" array from
     * the JSON in its "playlist" extra.
     */
    private static JSONArray playlist(Activity from, Class<?> player) throws Exception {
        Intent play = shadowOf(from).getNextStartedActivity();
        assertEquals(player.getName(), play.getComponent().getClassName());
        return new JSONObject(play.getStringExtra("playlist")).getJSONArray("list");
    }

    @Test
    public void webAndCategoryTabsListOpenAndPlay() throws Exception {
        write("alice/Music/clip.mp3", "clip audio");
        write("alice/Clips/x.txt", "x");
        // Pushed 60000 ms (one minute) past now so the video is the newest match and heads the
        // latest tab.
        new File(data, "alice/Videos/clip.mp4").setLastModified(System.currentTimeMillis() + 60000);
        Search search = search("clip");
        assertEquals("Search: clip", ((Toolbar) search.findViewById(R.id.toolbar)).getTitle().toString());

        // Web results: the relevance tab loads by itself, the latest tab when selected.
        View relevance = ((ViewGroup) search.findViewById(R.id.viewPager)).getChildAt(0);
        assertEquals(3, ((ViewGroup) relevance.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals("Clips", name(relevance, 0));
        View latest = tab(search, 1);
        assertEquals("clip.mp4", name(latest, 0));

        // Opening a result opens its screen.
        ((ViewGroup) relevance.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.rippleview).performClick();
        // The ripple row does not start the next screen during performClick; the wait lets it
        // start before next() looks.
        Device.waitFor(500);
        ViewFolder folder = next(search);
        assertEquals("Clips", ((Toolbar) folder.findViewById(R.id.toolbar)).getTitle().toString());

        // Every category: both files, and a menu to play the videos or the audio.
        View all = tab(search, 2);
        // Only clip.mp3 and clip.mp4 match "clip"; x.txt does not, although its folder matched on
        // the relevance tab.
        assertEquals(2, ((ViewGroup) all.findViewById(R.id.recyclerView)).getChildCount());
        all.findViewById(R.id.menuOption).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.contentVideo).performClick();
        JSONArray videos = playlist(search, MoviePlayer.class);
        assertEquals(1, videos.length());
        assertEquals("clip.mp4", videos.getJSONObject(0).getString("videoTitle"));

        // Music: its files only, played at once.
        View music = tab(search, 3);
        assertEquals(1, ((ViewGroup) music.findViewById(R.id.recyclerView)).getChildCount());
        assertEquals("clip.mp3", name(music, 0));
        music.findViewById(R.id.menuOption).performClick();
        // On the music tab the menu button starts playback directly, with no choice dialog in
        // between.
        assertEquals("clip.mp3", playlist(search, MusicPlayer.class).getJSONObject(0).getString("audioTitle"));
    }

    @Test
    public void aLaterPageTheBackendFailsLeavesNoProgressShown() throws Exception {
        // Eleven matches are all shown at first, and scrolling to the end then asks the backend
        // for a later page.
        for (int i = 0; i < 11; i++) {
            write("alice/Music/clip" + i + ".mp3", "clip " + i);
        }
        View music = tab(search("clip"), 3);
        assertEquals(11, ((ViewGroup) music.findViewById(R.id.recyclerView)).getChildCount());
        // From here on the search requests fail with 503.
        failUnder(0, "/4shared/", 503);
        ((NestedScrollView) music.findViewById(R.id.nestedScroll)).scrollTo(0, 1 << 20);
        Device.settle();
        // The failed page must hide its progress and neither add nor drop rows.
        assertFalse(progressShown());
        assertEquals(11, ((ViewGroup) music.findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void emptyQueryAndNothingFoundAreReported() throws Exception {
        Search empty = search("");
        // An empty query still opens the screen; it shows the error text and hides the tabs.
        assertEquals("Something went wrong: query null or empty", ((TextView) empty.findViewById(R.id.textinfo)).getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.tabLayout).getVisibility());

        Search none = search("nothing");
        String notFound = "Nothing was found for \"nothing\".";
        assertEquals(notFound, ((TextView) ((ViewGroup) none.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.textinfo)).getText().toString());
        View video = tab(none, 4);
        assertEquals(notFound, ((TextView) video.findViewById(R.id.textinfo)).getText().toString());
        // With no results there is nothing to play, so the menu is hidden and nothing gets
        // started.
        assertEquals(View.GONE, video.findViewById(R.id.menuOption).getVisibility());
        assertNull(shadowOf(none).getNextStartedActivity());
    }
}
