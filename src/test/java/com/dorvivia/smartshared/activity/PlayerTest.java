package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.phone.Device;

/**
 * Playlists in the music and movie players, error and completion handling, surfaces and audio
 * focus.
 */
public class PlayerTest extends AppTest {

    /**
     * Read by field name; renaming mediaPlayer in the screen breaks these tests.
     */
    private static ShadowMediaPlayer player(MoviePlayer screen) {
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(screen, "mediaPlayer"));
    }

    /** Taps the media controller's next or previous button. */
    private static void press(MoviePlayer screen, String button) {
        // mPrevButton and mNextButton are read from the controller by name as well.
        Object controller = ReflectionHelpers.getField(screen, "mediaController");
        ((View) ReflectionHelpers.getField(controller, button)).performClick();
    }

    private static DataSource served(String path) {
        // The slash stays in the substring: "alice/Music/song.mp3" gives ".../get/" + id +
        // "/song.mp3".
        return DataSource.toDataSource("https://api.4shared.com/get/" + id(path) + path.substring(path.lastIndexOf('/')));
    }

    private static String title(MoviePlayer screen) {
        return screen.getActionBar().getTitle().toString();
    }

    @Test
    public void folderAudioPlaylistStepsNextAndPrevious() throws Exception {
        launch();
        // Started directly with the Music folder id, after launch has fetched the token.
        ViewFolder folder = start(ViewFolder.class, new Intent().putExtra("parentId", id("alice/Music")));
        tap(folder, R.id.menuPlay);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.contentAudio).performClick();
        MusicPlayer first = next(folder);

        assertEquals(ShadowMediaPlayer.State.STARTED, player(first).getState());
        assertEquals(served("alice/Music/song.mp3"), player(first).getDataSource());
        assertEquals("song.mp3", title(first));

        // Previous at position 0 closes the player without starting another one.
        press(first, "mPrevButton");
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // The finishing screen is started again from its own intent, still at position 0.
        first = start(MusicPlayer.class, first.getIntent());
        press(first, "mNextButton");
        assertTrue(first.isFinishing());
        MusicPlayer second = next(first);
        assertEquals(1, second.getIntent().getIntExtra("position", 0));
        assertEquals(served("alice/Music/tune.mp3"), player(second).getDataSource());
        assertEquals("tune.mp3", title(second));

        press(second, "mPrevButton");
        MusicPlayer back = next(second);
        assertEquals("song.mp3", title(back));

        // Position 1 is the last of the two music files, so next closes the player.
        second = start(MusicPlayer.class, back.getIntent().putExtra("position", 1));
        press(second, "mNextButton");
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    private Intent videos(String... files) throws Exception {
        JSONArray list = new JSONArray();
        for (String file : files) {
            write(file, "frames");
            // The URL is a local file path under the data folder, and the thumbnail is left empty.
            list.put(new JSONObject().put("videoUrl", data + "/" + file).put("videoTitle", file).put("videoThumb", ""));
        }
        return new Intent().putExtra("playlist", new JSONObject().put("list", list).toString()).putExtra("position", 0);
    }

    @Test
    public void playlistCompletionAndErrorsMoveOnAndCloseAtTheEnd() throws Exception {
        Intent playlist = videos("a.mp4", "b.mp4");
        MoviePlayer first = start(MoviePlayer.class, playlist);
        // An error with an unknown extra code in a playlist moves on to the next item rather than
        // closing.
        player(first).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 12345);
        MoviePlayer second = next(first);
        assertTrue(first.isFinishing());
        assertEquals("b.mp4", title(second));
        assertEquals(ShadowMediaPlayer.State.STARTED, player(second).getState());

        // The same kind of error on the last item closes the player; the IO extra code picks the
        // message.
        player(second).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(second.isFinishing());
        assertEquals("The media could not be read (input/output error).", toast());
        assertNull(shadowOf(second).getNextStartedActivity());

        first = start(MoviePlayer.class, playlist.putExtra("position", 0));
        // Completion also moves to the next item, and on the last one closes the player.
        player(first).invokeCompletionListener();
        second = next(first);
        assertEquals("b.mp4", title(second));
        player(second).invokeCompletionListener();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void singleVideoClosesOnKnownErrorAndOnCompletion() throws Exception {
        write("one.mp4", "frames");
        Intent single = new Intent().putExtra("videoUrl", data + "/one.mp4").putExtra("videoTitle", "one.mp4");
        MoviePlayer player = start(MoviePlayer.class, single);
        assertEquals("one.mp4", title(player));
        // A vendor's extra code: the what code tells the error.
        player(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 12345);
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.media_error_unknown), toast());
        player = start(MoviePlayer.class, single);
        // A known extra code wins over the what code: TIMED_OUT picks its message though what is
        // SERVER_DIED.
        player(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.media_error_timed_out), toast());

        player = start(MoviePlayer.class, single);
        player(player).invokeCompletionListener();
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());

        // Sent to the background and back: the surface goes and comes, and playback goes on.
        player = start(MoviePlayer.class, single);
        // Losing the surface pauses the player, and a new surface starts it again.
        Device.destroySurfaces(player.getWindow().getDecorView());
        assertEquals(ShadowMediaPlayer.State.PAUSED, player(player).getState());
        Device.createSurfaces(player.getWindow().getDecorView());
        assertEquals(ShadowMediaPlayer.State.STARTED, player(player).getState());

        // Ducked for a notification, then back to full volume.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // A transient loss that allows ducking drops the volume to 0.1; the zero delta asks for
        // exact values.
        assertEquals(0.1f, player(player).getLeftVolume(), 0f);
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, player(player).getLeftVolume(), 0f);

        // Without videoUrl the player closes at once, and the toast names the missing extra.
        MoviePlayer empty = start(MoviePlayer.class, new Intent().putExtra("videoTitle", "none"));
        assertTrue(empty.isFinishing());
        assertEquals("Something went wrong: videoUrl null", toast());
    }
}
