// Stand-in for the Audience Network ad size; it carries only the members this project calls.
package com.facebook.ads;

public class AdSize {

    /** The small banner, 50 dp high. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);
    /** The large panel, 250 dp high. */
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(250);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
