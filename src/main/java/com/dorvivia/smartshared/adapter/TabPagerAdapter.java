/*
 * Serves a caller-built list of fragments to a ViewPager, mapping each page index to a list index.
 * destroyItem is left empty, so the base class's detaching is skipped and fragments stay attached
 * after scrolling out of range.
 */
package com.dorvivia.smartshared.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> pages;

    public TabPagerAdapter(FragmentManager manager, ArrayList<Fragment> pages) {
        super(manager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
