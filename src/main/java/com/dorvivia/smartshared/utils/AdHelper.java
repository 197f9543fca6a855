/*
 * Sets up banner and interstitial ads plus an analytics screen-view hit for one Activity. The
 * constructor initialises the ads SDK, builds a single request that every load reuses, and
 * prepares the interstitial. Later calls load and show it, with AppPreferences holding the time of
 * the last shown interstitial so that shows are spaced out.
 */
package com.dorvivia.smartshared.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    private Activity activity;

    private Context context;

    private String
            bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID",
            interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID",
            appId = "YOUR_ADMOB_APP_ID";

    private com.google.android.gms.ads.InterstitialAd interstitial;

    private AppPreferences adTimer;

    private AdRequest adRequest;

    private com.google.android.gms.analytics.Tracker adSession;

    /**
     * The context must be an Activity, since the cast throws ClassCastException otherwise.
     */
    public AdHelper(Context context) {
        this.context = context;
        activity = (Activity) context;

        adTimer = new AppPreferences(context);

        com.google.android.gms.ads.MobileAds.initialize(context, appId);
        adRequest = new AdRequest.Builder().build();

        interstitial = new com.google.android.gms.ads.InterstitialAd(context);
        interstitial.setAdUnitId(interstitialAdUnitId);

    }

    /**
     * The application object must be an Apps instance for the cast to work; the hit is recorded
     * under the app's package name.
     */
    public void initAdSession() {
        if (activity != null) {
            adSession = ((Apps) activity.getApplication()).getTracker();
            adSession.setScreenName(activity.getPackageName());
            adSession.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Each call adds a new banner view to the wrapper; a null wrapper does nothing.
     */
    public void addBanner(LinearLayout wrapper) {
        if (wrapper != null) {
            AdView mBanner = new AdView(context);
            mBanner.setAdSize(AdSize.BANNER);
            mBanner.setAdUnitId(bannerAdUnitId);
            mBanner.loadAd(adRequest);
            wrapper.addView(mBanner);
        }
    }

    public void loadInterstitial() {
        if (!interstitial.isLoaded()) {
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * A ready ad is shown only if more than 180,000 ms have passed since the stored time, so a
     * stored 1,000,000 allows a show after 1,180,000. A ready ad inside that window stays loaded
     * for a later call. When no ad is ready, a load starts instead.
     */
    public void showInterstitial() {
        if (interstitial.isLoaded()) {
            Long lastAdShown = adTimer.getAdmobTime();

            // At most one interstitial every three minutes
            if (System.currentTimeMillis() > lastAdShown + 3 * 60 * 1000L) {
                interstitial.show();
                adTimer.resetAdmobTime();
            }

        } else {
            interstitial.loadAd(adRequest);
        }
    }

}
