package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.utils.RecentFileSaver;

import org.junit.Test;

import standin.phone.Device;

/**
 * Recent files: newest first, an ad row after ten, and refresh by pull.
 */
public class RecentListTest extends AppTest {

    /** Sends a recent file as ViewFiles does when it shows one. */
    private void view(MainActivity main, String path) {
        // The name after the last slash: "alice/f3.txt" gives "f3.txt".
        String name = path.substring(path.lastIndexOf('/') + 1);
        new RecentFileSaver(main).saveRecent(id(path), "file", name, "", "text/plain Size : 1 B", "file_text");
        Device.settle();
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listsRecentFilesWithAnAdRowAfterTenAndOpensOne() throws Exception {
        MainActivity main = launch();
        // Eleven files viewed from f0 to f10; the newest comes first, so f10 is row 0, f1 row 9,
        // the ad row 10 and f0 row 11.
        for (int i = 0; i < 11; i++) {
            write("alice/f" + i + ".txt", "f");
            view(main, "alice/f" + i + ".txt");
        }
        tap(main, R.id.openRecent);
        RecentList recent = next(main);
        RecyclerView list = (RecyclerView) recent.findViewById(R.id.recyclerView);
        assertEquals(12, list.getChildCount());
        assertEquals("f10.txt", name(list, 0));
        assertEquals("f1.txt", name(list, 9));
        assertEquals(View.VISIBLE, list.getChildAt(10).findViewById(R.id.fbads).getVisibility());
        assertEquals(View.GONE, list.getChildAt(10).findViewById(R.id.rippleview).getVisibility());
        assertEquals("f0.txt", name(list, 11));

        list.getChildAt(0).findViewById(R.id.rippleview).performClick();
        Device.waitFor(500);
        assertEquals(id("alice/f10.txt"), shadowOf(recent).getNextStartedActivity().getStringExtra("fileid"));
    }

    @Test
    public void refreshReplacesTheList() throws Exception {
        MainActivity main = launch();
        tap(main, R.id.openRecent);
        RecentList recent = next(main);
        assertEquals(app.getString(R.string.general_error, app.getString(R.string.recentlist_empty)),
                ((TextView) recent.findViewById(R.id.textinfo)).getText().toString());

        // Viewed after the list was shown, so it appears only after the pull.
        view(main, "alice/notes.txt");
        pull(recent);
        RecyclerView list = (RecyclerView) recent.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.nestedScroll).getVisibility());
        assertEquals(1, list.getChildCount());

        view(main, "alice/Music/song.mp3");
        // Viewing notes.txt again moves it to the top instead of adding a row, so two rows remain.
        view(main, "alice/notes.txt");
        pull(recent);
        assertEquals(2, list.getChildCount());
        assertEquals("notes.txt", name(list, 0));
        assertEquals("song.mp3", name(list, 1));
    }

    /** Pulls the list down from its top, as a finger does. */
    private static void pull(RecentList recent) {
        View layout = recent.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // Unlike a one-step drag, these events are 50 and 60 ms apart and move down 590 pixels
        // from near the top.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 600, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 600, 0));
        Device.settle();
    }
}
