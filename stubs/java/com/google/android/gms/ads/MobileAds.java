// Stand-in for the Google Mobile Ads set-up call; ads are not rebuilt, and it carries only the
// member this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Nothing to set up: no ads are fetched. */
    public static void initialize(Context context, String appId) {
    }
}
