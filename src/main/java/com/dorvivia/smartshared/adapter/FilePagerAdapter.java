package com.dorvivia.smartshared.adapter;

import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.w;
import android.view.ViewGroup;

import com.dorvivia.smartshared.filebrowser.FileListFragment;

import java.util.ArrayList;

/**
 * Pager over a fixed list of file list fragments, one page per list entry.
 */
public class FilePagerAdapter extends w {

    private final ArrayList<FileListFragment> fragments;

    public FilePagerAdapter(r fm, ArrayList<FileListFragment> fragments) {
        super(fm);
        this.fragments = fragments;

    }

    @Override
    public m a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    /**
     * Does nothing, so pages are never destroyed when they leave the screen.
     */
    @Override
    public void a(ViewGroup container, int position, Object object) {
        // Pages are kept; nothing is destroyed here
    }

}
