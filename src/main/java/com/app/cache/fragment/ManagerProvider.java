package com.app.cache.fragment;

import android.support.v4.app.FragmentManager;

import java.util.HashMap;

/**
 * Keeps one root LifecycleFragment per fragment manager. The root is recorded before it is added,
 * so when it attaches and asks for the root it gets itself back.
 */
public class ManagerProvider {

    private static final String ROOT_TAG = "com.app.cache.fragment.root";
    private static final ManagerProvider INSTANCE = new ManagerProvider();

    private final HashMap<FragmentManager, LifecycleFragment> roots = new HashMap<FragmentManager, LifecycleFragment>();

    public static ManagerProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Repeated calls with the same manager return the same root until that root is destroyed.
     */
    public LifecycleFragment getRootFragment(final FragmentManager fragmentManager) {
        LifecycleFragment root = roots.get(fragmentManager);
        if (root == null) {
            FragmentLifecycle lifecycle = new FragmentLifecycle();
            root = new LifecycleFragment(lifecycle);
            // The entry goes when the root is destroyed, with its activity.
            lifecycle.addListener(new LifecycleListener() {
                @Override
                public void onDestroy() {
                    // Once removed, the next call for this manager builds and adds a new root.
                    roots.remove(fragmentManager);
                }
            });
            // Put before the commit because commit() runs later. A second call before the fragment
            // attaches finds this entry instead of adding a second root.
            roots.put(fragmentManager, root);
            fragmentManager.beginTransaction().add(root, ROOT_TAG).commit();
        }
        return root;
    }
}
