/*
 * Stand-in for the support library's context helper under the name this project calls it by. It
 * carries only the member this project calls: a(Context, int), the drawable of a resource id.
 */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {

    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
