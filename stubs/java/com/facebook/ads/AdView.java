// Stand-in for the Audience Network banner view; ads are not rebuilt: it is a plain grey
// placeholder, as wide as its parent and as high as its size. It carries only the members this
// project calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(size.heightDp * getResources().getDisplayMetrics().density)));
    }

    /** Nothing is fetched; the placeholder stays. */
    public void loadAd() {
    }

    /** Nothing to release. */
    public void destroy() {
    }
}
