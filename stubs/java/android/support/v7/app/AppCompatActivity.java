/*
 * Stand-in for the support library's AppCompatActivity. It carries only the members this project
 * calls, under both of the names the activities use (setSupportActionBar/a(Toolbar),
 * getSupportActionBar/f()). The toolbar becomes the framework action bar, so the activity's theme
 * must have no window action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /** The action bar, or null when the activity has none. */
    public ActionBar getSupportActionBar() {
        return f();
    }

    public a f() {
        android.app.ActionBar bar = getActionBar();
        return bar != null ? new a(bar) : null;
    }

    /** Finishes the activity, after its exit transition if it has one. */
    public void j() {
        finishAfterTransition();
    }
}
