/*
 * Stand-in for the support library's FragmentPagerAdapter under the name this project calls it
 * by. It carries only the members this project calls or overrides, under both of the names the
 * subclasses use: getItem/a(int) and getCount/b(), each pair delegating one to the other, so a
 * subclass overrides one of each pair.
 */
package android.support.v4.b;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

public abstract class w {

    /**
     * The stand-in ViewPager adds the pages through the fragment manager of the activity it sits
     * in, which is the manager given here.
     */
    public w(FragmentManager manager) {
    }

    /** The page fragment at a position. */
    public Fragment getItem(int position) {
        return a(position);
    }

    public m a(int position) {
        return (m) getItem(position);
    }

    /** The number of pages. */
    public int getCount() {
        return b();
    }

    public int b() {
        return getCount();
    }

    /**
     * Called when a page is taken out of the pager. The stand-in ViewPager keeps every page, so it
     * does not call this.
     */
    public void a(ViewGroup container, int position, Object object) {
    }
}
