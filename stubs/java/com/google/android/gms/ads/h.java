// Stand-in for the Google Mobile Ads interstitial under an obfuscated name; ads are not rebuilt:
// it counts as loaded once a request is made and shows nothing. It carries only the members this
// project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class h {

    private boolean loaded;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    /** Whether a request has been made. */
    public boolean a() {
        return loaded;
    }

    public void a(c_2 request) {
        loaded = true;
    }

    /** Shows nothing. */
    public void b() {
    }
}
