/*
 * Stand-in for the support library's FragmentPagerAdapter. It carries only the members this
 * project calls or overrides: getItem, getCount and destroyItem.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {

    /**
     * The stand-in ViewPager adds the pages through the fragment manager of the activity it sits
     * in, which is the manager given here.
     */
    public FragmentPagerAdapter(FragmentManager manager) {
    }

    /** The page fragment at a position. */
    public abstract Fragment getItem(int position);

    /** The number of pages. */
    public abstract int getCount();

    /**
     * Called when a page is taken out of the pager. The stand-in ViewPager keeps every page, so it
     * does not call this.
     */
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
