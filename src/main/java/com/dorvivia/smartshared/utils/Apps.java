/*
 * Application subclass that installs MultiDex at startup and lazily builds one shared Google
 * Analytics tracker from the XML config.
 */
package com.dorvivia.smartshared.utils;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.dorvivia.smartshared.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class Apps extends Application {

    private Tracker tracker;

    /**
     * Synchronized so concurrent first callers cannot build two trackers; later calls return the
     * cached one.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so secondary dex files are loaded before
        // other app classes are used.
        MultiDex.install(this);
    }
}
