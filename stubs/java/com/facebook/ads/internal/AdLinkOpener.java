// Stand-in for the Audience Network link opener; it carries only the member this project calls.
package com.facebook.ads.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdLinkOpener {

    /** Opens the link with an ACTION_VIEW intent. */
    public static void open(Context context, Uri link, String token) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, link));
    }
}
