// Stand-in for Glide's DiskCacheStrategy (also reached as com.a.a.d.b.b_2); it carries only the
// member this project calls.
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {

    public static final DiskCacheStrategy ALL = new DiskCacheStrategy();

    protected DiskCacheStrategy() {
    }
}
