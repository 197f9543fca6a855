// Stand-in for Glide's entry point under its obfuscated name; it carries only the member this
// project calls and hands on to com.bumptech.glide.Glide.
package com.a.a;

import android.content.Context;

import com.bumptech.glide.Glide;

public class e_2 {

    public static Glide b(Context context) {
        return Glide.with(context);
    }
}
