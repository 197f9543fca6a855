// Stand-in for the Audience Network native ad; ads are not rebuilt: it has no label, icon or link,
// so AdChoicesView shows its default label. It carries only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

public class NativeAd {

    /** An ad image; its width and height are in dp. */
    public abstract static class Image {

        public abstract int getWidth();

        public abstract int getHeight();
    }

    /**
     * The ad's settings; alwaysShowsAdChoices() shows the AdChoices view even when
     * isAdChoicesHidden() is true.
     */
    public static class Settings {

        public boolean alwaysShowsAdChoices() {
            return false;
        }
    }

    public NativeAd(Context context, String placementId) {
    }

    /** Whether the AdChoices view is hidden. */
    public boolean isAdChoicesHidden() {
        return false;
    }

    public Settings getSettings() {
        return new Settings();
    }

    /** The AdChoices label; none. */
    public String getAdChoicesText() {
        return null;
    }

    /** The AdChoices icon; none. */
    public Image getAdChoicesIcon() {
        return null;
    }

    /** The AdChoices link; none. */
    public String getAdChoicesLinkUrl() {
        return null;
    }

    /** The token that goes with the link; none. */
    public String getLinkToken() {
        return null;
    }

    /** Shows a grey placeholder for the image. */
    public static void downloadAndDisplayImage(Image image, ImageView view) {
        view.setImageDrawable(new ColorDrawable(Color.LTGRAY));
    }
}
