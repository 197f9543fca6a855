// Stand-in for the Google Mobile Ads banner view; ads are not rebuilt: it is a plain grey
// placeholder of the banner's size. It carries only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(size.widthDp * density), Math.round(size.heightDp * density)));
    }

    /**
     * The id is ignored here; the real view keeps it for loading.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is fetched; the placeholder stays. */
    public void loadAd(AdRequest request) {
    }
}
