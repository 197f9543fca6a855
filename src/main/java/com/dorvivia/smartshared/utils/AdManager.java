/*
 * Holds one context and creates banner, interstitial and rewarded ad objects from fixed placement
 * IDs, keeping each in its own field. A banner is attached to a caller's layout and loaded at
 * once. The other ad types are only constructed here, and the interstitial is handed back through
 * its getter. destroy() releases only the banner, so callers pair it with addBannerAd.
 */
package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class AdManager {
    private com.facebook.ads.AdView bannerAdView;
    private com.facebook.ads.NativeAd interstitialAd;
    private com.facebook.ads.RewardedVideoAd rewardedVideoAd;
    private final Context context;
    private String bannerPlacementId = "YOUR_BANNER_PLACEMENT_ID";
    private String interstitialPlacementId = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    private String rewardedPlacementId = "YOUR_REWARDED_PLACEMENT_ID";
    /**
     * Built from the same context in the constructor.
     */
    private final AppPreferences adStorage;

    private com.facebook.ads.NativeAd nativeAd = null;
    private boolean adLoaded = false;

    public AdManager(final Context context) {
        super();
        this.context = context;
        adStorage = new AppPreferences(context);
    }

    /**
     * Returns null when either the context or the ad data is null; otherwise the SDK renders the
     * ad in the given layout type and returns that view.
     */
    public View inflateNativeAd(final com.facebook.ads.NativeAd adData, final com.facebook.ads.NativeAdView.Type type) {
        if (context == null || adData == null) {
            return null;
        }
        // inflate ad view
        View adView = com.facebook.ads.NativeAdView.render(context, adData, type);
        return adView;
    }

    /**
     * Does nothing when no banner was added. Only the banner from the latest addBannerAd call is
     * destroyed, because each call replaces the field.
     */
    public void destroy() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
    }

    /**
     * Type 0 creates an interstitial; any other value creates a rewarded ad with the rewarded
     * placement ID and passes the type through.
     */
    public void loadAd(final int ad_type) {
        // Does nothing when the context is null. For example, loadAd(0) sets interstitialAd, and
        // loadAd(2) sets rewardedVideoAd with type 2.
        if (context != null) {
            if (ad_type == 0) {
                interstitialAd = new com.facebook.ads.NativeAd(context, interstitialPlacementId);
            } else {
                rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(context, rewardedPlacementId, ad_type);
            }
        }
    }

    /**
     * The parameter named listener is an ad size, passed to the AdView as its size. All three
     * arguments must be non-null or nothing happens.
     */
    public void addBannerAd(final LinearLayout container, final com.facebook.ads.AdSize listener) {
        if (context != null && container != null && listener != null) {
            bannerAdView = new com.facebook.ads.AdView(context, bannerPlacementId, listener);
            if (bannerAdView != null) {
                // The view is attached to the container before loading so the loaded ad has a
                // place to appear.
                container.addView(bannerAdView);
                bannerAdView.loadAd();
            }
        }
    }

    /**
     * Null until loadAd(0) has run with a non-null context.
     */
    public com.facebook.ads.NativeAd getInterstitialAd() {
        if (interstitialAd != null) {
            return interstitialAd;
        }
        return null;
    }

}
