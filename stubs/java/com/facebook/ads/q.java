// Stand-in for the Audience Network rewarded ad under an obfuscated name; ads are not rebuilt, and
// it carries only the member this project calls.
package com.facebook.ads;

import android.content.Context;

public class q {

    public q(Context context, String placementId, int type) {
    }
}
