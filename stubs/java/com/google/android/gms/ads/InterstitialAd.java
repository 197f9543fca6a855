// Stand-in for the Google Mobile Ads interstitial; ads are not rebuilt: it counts as loaded once a
// request is made and shows nothing. It carries only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Whether a request has been made. */
    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        // Counts as loaded at once, unlike the real, asynchronous load.
        loaded = true;
    }

    /** Shows nothing. */
    public void show() {
    }
}
