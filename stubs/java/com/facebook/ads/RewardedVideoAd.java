// Stand-in for the Audience Network rewarded video ad; ads are not rebuilt, and it carries only the
// member this project calls.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd {

    public RewardedVideoAd(Context context, String placementId, int type) {
    }
}
