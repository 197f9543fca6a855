// Stand-in for the Audience Network native ad view under an obfuscated name; ads are not rebuilt:
// it makes a plain grey placeholder. It carries only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class o {

    /** The kind of view to make. */
    public static class a {
    }

    public static View a(Context context, n ad, a type) {
        View view = new View(context);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }
}
