/*
 * Stand-in for the support library's compat drawable loader under the name this project calls it
 * by. It carries only the member this project calls: a(Resources, int, Theme), the drawable of a
 * resource id in a theme, loaded by the framework.
 */
package android.support.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class f {

    public static Drawable a(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
