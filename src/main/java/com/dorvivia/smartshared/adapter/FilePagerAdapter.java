/*
 * Supplies a ViewPager with the FileListFragment pages held in a caller-supplied list, returning
 * the fragment at each page index and the list size as the page count.
 */
package com.dorvivia.smartshared.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.dorvivia.smartshared.filebrowser.FileListFragment;

import java.util.ArrayList;

public class FilePagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<FileListFragment> fragments;

    public FilePagerAdapter(FragmentManager fm, ArrayList<FileListFragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * There is no super call, so FragmentPagerAdapter's own detach step for pages leaving range
     * does not run.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are kept; nothing is destroyed here
    }

}
