// Stand-in for the Google Mobile Ads banner size under an obfuscated name; it carries only the
// member this project calls.
package com.google.android.gms.ads;

public class d_2 {

    /** The standard banner, 320 x 50 dp. */
    public static final d_2 a = new d_2(320, 50);

    final int widthDp;
    final int heightDp;

    private d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
