/*
 * Stand-in for the support library's VectorDrawableCompat. It carries only the member this project
 * calls: create(Resources, int, Theme), the drawable of a resource id in a theme, loaded by the
 * framework. It gives that drawable as a plain Drawable, which is all the project takes from it.
 */
package android.support.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class VectorDrawableCompat {

    public static Drawable create(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
