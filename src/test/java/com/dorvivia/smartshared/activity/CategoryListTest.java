package com.dorvivia.smartshared.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;

import org.junit.Test;

import standin.phone.Device;

/**
 * Category and file-type lists, the paged file list they open, and its refresh.
 */
public class CategoryListTest extends AppTest {

    private static String title(android.app.Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private static ViewGroup rows(View root) {
        return (ViewGroup) root.findViewById(R.id.recyclerView);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    /** Taps a row of the list under root and starts the screen it asks for. */
    private <T extends android.app.Activity> T open(android.app.Activity from, View root, int row) throws Exception {
        // The tap goes to the row's ripple view, and the started screen is read only after the
        // wait.
        rows(root).getChildAt(row).findViewById(R.id.rippleview).performClick();
        Device.waitFor(500);
        return next(from);
    }

    /**
     * All three events carry one timestamp and a fixed x, so the drag goes from y = from to y = to
     * in one step.
     */
    private static void pull(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void categoryListsPageRefreshAndOpenAFile() throws Exception {
        // With song.mp3 and tune.mp3 this makes 12 music files: a first page of ten and a second
        // of two.
        for (int i = 0; i < 10; i++) {
            write("alice/Music/t" + i + ".mp3", "track " + i);
        }
        MainActivity main = launch();
        tap(main, R.id.openCategory);
        CategoryList categories = next(main);
        assertEquals("Categories", title(categories));
        // Seven categories. Row 0 is "All Category" and row 1 opens Music.
        assertEquals(7, rows(categories.getWindow().getDecorView()).getChildCount());
        assertEquals("All Category", name(rows(categories.getWindow().getDecorView()).getChildAt(0)));

        ListFiles music = open(categories, categories.getWindow().getDecorView(), 1);
        assertEquals("Files: Music", title(music));
        ViewGroup pager = (ViewGroup) music.findViewById(R.id.viewPager);
        View byDate = pager.getChildAt(0);
        // The first page of ten and its ad row; the downloads tab waits to be selected.
        assertEquals(11, rows(byDate).getChildCount());
        assertEquals(0, rows(pager.getChildAt(1)).getChildCount());

        NestedScrollView scroll = (NestedScrollView) byDate.findViewById(R.id.nestedScroll);
        // 1 << 20 is 1,048,576 pixels, well past the end of the list, so the scroll reaches its
        // end.
        scroll.scrollTo(0, 1 << 20);
        Device.settle();
        // 12 files and the ad row after the tenth make 13.
        assertEquals(13, rows(byDate).getChildCount());

        // A pull from the top starts again from the first page.
        scroll.scrollTo(0, 0);
        pull(byDate.findViewById(R.id.swipeRefreshLayout), 5, 500);
        Device.settle();
        // 10 files and the ad row again: the second page is dropped.
        assertEquals(11, rows(byDate).getChildCount());

        ((ViewGroup) music.findViewById(R.id.tabLayout)).getChildAt(1).performClick();
        // The downloads tab, selected by tapping tab 1, loads its own first page of ten and an ad
        // row.
        Device.settle();
        assertEquals(11, rows(pager.getChildAt(1)).getChildCount());

        View first = rows(byDate).getChildAt(0);
        first.findViewById(R.id.rippleview).performClick();
        Device.waitFor(500);
        Intent file = shadowOf(music).getNextStartedActivity();
        assertEquals(ViewFiles.class.getName(), file.getComponent().getClassName());
        // The expected id comes from the row's own name, so this holds whatever the row order is.
        assertEquals(id("alice/Music/" + name(first)), file.getStringExtra("fileid"));
    }

    @Test
    public void aPageIsAskedForOnceHoweverOftenTheEndIsReached() throws Exception {
        // 25 more tracks and the 2 from setup make 27 files, which is three pages.
        for (int i = 10; i < 35; i++) {
            write("alice/Music/t" + i + ".mp3", "track " + i);
        }
        MainActivity main = launch();
        tap(main, R.id.openCategory);
        CategoryList categories = next(main);
        ListFiles music = open(categories, categories.getWindow().getDecorView(), 1);
        View byDate = ((ViewGroup) music.findViewById(R.id.viewPager)).getChildAt(0);
        NestedScrollView scroll = (NestedScrollView) byDate.findViewById(R.id.nestedScroll);
        // Three end reaches before the request finishes; a second request for the same page would
        // add duplicate rows and push the count above 29.
        scroll.scrollTo(0, 1 << 20);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 1 << 20);
        Device.settle();
        // After page two arrives, a further end reach asks for page three.
        scroll.scrollTo(0, 1 << 20);
        Device.settle();
        // All 27 files and an ad row after each ten rows.
        assertEquals(29, rows(byDate).getChildCount());
    }

    @Test
    public void fileTypesListTheirFilesOrSayNone() throws Exception {
        MainActivity main = launch();
        tap(main, R.id.openFiletype);
        CategoryList types = next(main);
        View list = types.getWindow().getDecorView();
        assertEquals("File Types", title(types));
        // Row 9 is the txt type and row 7 the pdf type; the data folder has no pdf files.
        assertEquals("Files Txt", name(rows(list).getChildAt(9)));

        ListFiles txt = open(types, list, 9);
        assertEquals("Files: txt", title(txt));
        View page = ((ViewGroup) txt.findViewById(R.id.viewPager)).getChildAt(0);
        // Secret/plan.txt is also a .txt file, but only notes.txt is listed.
        assertEquals(1, rows(page).getChildCount());
        assertEquals("notes.txt", name(rows(page).getChildAt(0)));

        ListFiles pdf = open(types, list, 7);
        page = ((ViewGroup) pdf.findViewById(R.id.viewPager)).getChildAt(0);
        // With no files, the empty text appears inside the general error message and the list is
        // hidden.
        assertEquals("Something went wrong: Files is empty in this Tab", ((TextView) page.findViewById(R.id.textinfo)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.nestedScroll).getVisibility());
    }
}
