package com.app.cache.fragment;

import java.util.ArrayList;

/**
 * Passes a LifecycleFragment's start, stop and destroy on to the listeners added to it.
 */
public class FragmentLifecycle {

    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    /**
     * Listeners are kept for as long as this object lives; there is no way to remove one.
     */
    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    void onStart() {
        // Iterates over a copy, so a listener that adds another listener while being called does
        // not break the loop.
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStart();
        }
    }

    void onStop() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onStop();
        }
    }

    void onDestroy() {
        for (LifecycleListener listener : new ArrayList<LifecycleListener>(listeners)) {
            listener.onDestroy();
        }
    }
}
