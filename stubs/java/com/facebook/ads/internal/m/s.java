// Stand-in for the Audience Network link opener under an obfuscated name; it carries only the
// member this project calls.
package com.facebook.ads.internal.m;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class s {

    /** Opens the link with an ACTION_VIEW intent. */
    public static void a(Context context, Uri link, String token) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, link));
    }
}
