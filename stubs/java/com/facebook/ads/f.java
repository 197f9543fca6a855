// Stand-in for the Audience Network ad size under an obfuscated name; it carries only the members
// this project calls.
package com.facebook.ads;

public class f {

    /** The small banner, 50 dp high. */
    public static final f c = new f(50);
    /** The large panel, 250 dp high. */
    public static final f e = new f(250);

    final int heightDp;

    private f(int heightDp) {
        this.heightDp = heightDp;
    }
}
