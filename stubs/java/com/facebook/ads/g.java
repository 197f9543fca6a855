// Stand-in for the Audience Network banner view under an obfuscated name; ads are not rebuilt: it
// is a plain grey placeholder, as wide as its parent and as high as its size. It carries only the
// members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class g extends View {

    public g(Context context, String placementId, f size) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(size.heightDp * getResources().getDisplayMetrics().density)));
    }

    /** Nothing is fetched; the placeholder stays. */
    public void a() {
    }

    /** Nothing to release. */
    public void b() {
    }
}
