// Stand-in for Glide's DiskCacheStrategy under its obfuscated name; b_2.ALL, the only member this
// project calls, is the inherited DiskCacheStrategy.ALL.
package com.a.a.d.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class b_2 extends DiskCacheStrategy {

    private b_2() {
    }
}
