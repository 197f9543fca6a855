/*
 * Stand-in for the support library's ActionBar under its published name. It carries only the
 * members this project calls, each one passed to the activity's framework action bar. Its
 * subclass android.support.v7.app.a is the other name the code uses for it.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home button as "up". */
    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** Makes the home button clickable. */
    public void b(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    /** The "up" icon. */
    public void a(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    /** The bar's background. */
    public void b(Drawable background) {
        bar.setBackgroundDrawable(background);
    }

    public void b() {
        bar.show();
    }

    public void c() {
        bar.hide();
    }
}
