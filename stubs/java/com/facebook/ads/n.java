// Stand-in for the Audience Network native ad under an obfuscated name; ads are not rebuilt: it
// has no label, icon or link, so the AdChoices view (b) shows its default label. It carries only
// the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class n {

    /** An ad image; its width and height are in dp. */
    public abstract static class a {

        public abstract int b();

        public abstract int c();
    }

    /** The ad's settings; i() shows the AdChoices view even when c() is true. */
    public static class Settings {

        public boolean i() {
            return false;
        }
    }

    public n(Context context, String placementId) {
    }

    /** Whether the AdChoices view is hidden. */
    public boolean c() {
        return false;
    }

    public Settings a() {
        return new Settings();
    }

    /** The AdChoices label; none. */
    public String o() {
        return null;
    }

    /** The AdChoices icon; none. */
    public a m() {
        return null;
    }

    /** The AdChoices link; none. */
    public String n() {
        return null;
    }

    /** The token that goes with the link; none. */
    public String u() {
        return null;
    }

    /** Shows a grey placeholder for the image. */
    public static void a(a image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }
}
