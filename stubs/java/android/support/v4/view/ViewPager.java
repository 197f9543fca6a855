/*
 * Stand-in for the support library's ViewPager. It carries only the members this project calls.
 * It adds every page fragment of its adapter into itself once, through the fragment manager of
 * the activity it sits in, shows one page at a time and tells its page listeners which page is
 * shown. Pages change by setCurrentItem only (no swiping).
 */
package android.support.v4.view;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {
    private final ArrayList<TabLayout.TabLayoutOnPageChangeListener> listeners = new ArrayList<>();
    private Fragment[] pages = new Fragment[0];
    private int current;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private android.app.FragmentManager fragmentManager() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return ((Activity) context).getFragmentManager();
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        FragmentTransaction transaction = fragmentManager().beginTransaction();
        pages = new Fragment[adapter.getCount()];
        current = 0;
        for (int i = 0; i < pages.length; i++) {
            pages[i] = adapter.getItem(i);
            transaction.add(getId(), pages[i]);
            if (i != current) {
                transaction.hide(pages[i]);
            }
        }
        transaction.commit();
    }

    /** Shows the page at a position and tells the page listeners. */
    public void setCurrentItem(int item) {
        // An item out of range is ignored here, unlike the support ViewPager, which clamps it to
        // the first or last page.
        if (item == current || item < 0 || item >= pages.length) {
            return;
        }
        fragmentManager().beginTransaction().hide(pages[current]).show(pages[item]).commit();
        current = item;
        for (TabLayout.TabLayoutOnPageChangeListener listener : listeners) {
            listener.onPageSelected(item);
        }
    }

    /** Adds a page listener. */
    public void addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener listener) {
        listeners.add(listener);
    }
}
