// Stand-in for Glide's entry point (com.bumptech.glide.Glide, also reached as com.a.a.e_2); it
// carries only the members this project calls.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static Glide with(Context context) {
        return new Glide();
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(url);
    }

    public RequestBuilder a(String url) {
        return load(url);
    }
}
