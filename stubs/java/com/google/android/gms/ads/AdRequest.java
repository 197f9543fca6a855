// Stand-in for the Google Mobile Ads request and its builder; ads are not rebuilt, and it carries
// only the members this project calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
