/*
 * Stand-in for the support library's AlertDialog and its Builder under the other names this
 * project calls them by (b and b.a). The members are in AlertDialog and AlertDialog.Builder; b.a
 * creates a b.
 */
package android.support.v7.app;

import android.content.Context;

public class b extends AlertDialog {

    b(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class a extends AlertDialog.Builder {

        public a(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public b b() {
            return fill(new b(context, themeResId));
        }
    }
}
