// Stand-in for the Audience Network native ad view; ads are not rebuilt: it makes a plain grey
// placeholder carrying the ad's AdChoices view in its top right corner, as a native ad view does.
// It carries only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {

    /** The kind of view to make. */
    public static class Type {
    }

    public static View render(Context context, NativeAd ad, Type type) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.LTGRAY);
        View choices = new AdChoicesView(context, ad, true);
        view.addView(choices);
        ((FrameLayout.LayoutParams) choices.getLayoutParams()).gravity = Gravity.TOP | Gravity.END;
        return view;
    }
}
