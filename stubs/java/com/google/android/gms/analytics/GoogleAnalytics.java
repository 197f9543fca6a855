// Stand-in for Google Analytics' entry point; analytics is not rebuilt, and it carries only the
// members this project calls.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // A new instance each call, unlike the real singleton.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
