// Stand-in for the Google Mobile Ads request and its builder under obfuscated names; ads are not
// rebuilt, and it carries only the members this project calls.
package com.google.android.gms.ads;

public class c_2 {

    public static class a {

        public c_2 a() {
            return new c_2();
        }
    }
}
