// Stand-in for the Google Mobile Ads set-up call under an obfuscated name; ads are not rebuilt, and
// it carries only the member this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public class i {

    /** Nothing to set up: no ads are fetched. */
    public static void a(Context context, String appId) {
    }
}
