package com.app.cache;

/**
 * Told when the system runs low on memory, for example to trim a cache.
 */
public interface MemoryListener {
    /**
     * Takes no arguments, so each listener decides for itself how much to release.
     */
    void onLowMemory();
}
