/*
 * Loads a drawable resource against the context's theme, using the vector compat loader below
 * Lollipop and the framework's themed lookup from Lollipop on, and returns null when the context
 * or its theme is missing.
 */
package com.dorvivia.smartshared.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableLoader {

    public Drawable getDrawableCompat(Context context, Resources resources, int id) {
        Drawable draw = null;

        if (context != null && context.getTheme() != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                draw = android.support.graphics.drawable.VectorDrawableCompat.create(resources, id, context.getTheme());
            } else {
                draw = resources.getDrawable(id, context.getTheme());
            }
        }

        return draw;
    }
}
