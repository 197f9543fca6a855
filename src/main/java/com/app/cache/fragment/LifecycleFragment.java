/*
 * Forwards start, stop and destroy callbacks to an injected FragmentLifecycle, and low-memory
 * callbacks to an optional MemoryListener. On attach it asks ManagerProvider for the root fragment
 * of the activity's support fragment manager and registers itself in that root's child set, unless
 * it is the root. On detach it leaves that set again. Parent and children therefore form a
 * one-level tree that is rebuilt on every attach.
 */
package com.app.cache.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.app.cache.MemoryListener;

import java.util.HashSet;

public class LifecycleFragment extends android.support.v4.app.Fragment {
    private MemoryListener memoryListener;
    /**
     * Supplied by the constructor. The no-argument constructor creates a fresh one.
     */
    private final FragmentLifecycle lifecycle;

    /**
     * Created once per fragment. It declares no methods of its own, so the getter always returns
     * this same empty listener.
     */
    private final LifecycleListener lifecycleListener = new EmptyLifecycleListener();
    private LifecycleFragment parentFragment;
    /**
     * A HashSet, so registering the same child twice keeps a single entry.
     */
    private final HashSet<LifecycleFragment> childFragments = new HashSet<LifecycleFragment>();

    public LifecycleFragment() {
        this(new FragmentLifecycle());
    }

    /**
     * The lint suppression covers the non-default constructor. When Android recreates a fragment
     * it uses the no-argument constructor, so an injected lifecycle is replaced by a new one.
     */
    @SuppressLint("ValidFragment")
    public LifecycleFragment(FragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    private void addChildFragment(LifecycleFragment child) {
        childFragments.add(child);
    }

    private void removeChildFragment(LifecycleFragment child) {
        childFragments.remove(child);
    }

    public MemoryListener getMemoryListener() {
        return memoryListener;
    }

    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    FragmentLifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Register with the activity's root fragment unless this is the root itself
        parentFragment = ManagerProvider.getInstance().getRootFragment(((FragmentActivity) getActivity()).getSupportFragmentManager());
        if (parentFragment != this)
            parentFragment.addChildFragment(this);
    }

    public void setMemoryListener(MemoryListener memoryListener) {
        this.memoryListener = memoryListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // For the root, parentFragment is the fragment itself, so this removal does nothing to its
        // own child set.
        if (parentFragment != null) {
            parentFragment.removeChildFragment(this);
            parentFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Optional. Until setMemoryListener is called, low-memory callbacks are ignored.
        if (memoryListener != null) {
            memoryListener.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }

    private class EmptyLifecycleListener implements LifecycleListener {
    }
}
