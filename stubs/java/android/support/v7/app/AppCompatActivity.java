/*
 * Stand-in for the support library's AppCompatActivity. It carries only the members this project
 * calls. The toolbar becomes the framework action bar, so the activity's theme must have no window
 * action bar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the activity has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // This gives a new wrapper on each call, unlike AppCompatActivity.
        return bar != null ? new ActionBar(bar) : null;
    }

    /** Finishes the activity, after its exit transition if it has one. */
    public void supportFinishAfterTransition() {
        finishAfterTransition();
    }
}
