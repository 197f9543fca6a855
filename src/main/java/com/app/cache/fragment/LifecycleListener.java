package com.app.cache.fragment;

/**
 * Observer of a fragment's start, stop and destroy. Each method does nothing unless overridden.
 */
public interface LifecycleListener {

    /**
     * Each event has an empty default, so a listener overrides only the events it needs, as
     * ManagerProvider does with onDestroy.
     */
    default void onStart() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }
}
