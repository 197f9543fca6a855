/*
 * Stand-in for the support library's FragmentActivity under the name this project calls it by.
 * It carries only the members this project calls: e(), the activity's fragment manager.
 */
package android.support.v4.b;

import android.app.Activity;

public class n extends Activity {
    private r fragmentManager;

    public r e() {
        if (fragmentManager == null) {
            fragmentManager = new r(getFragmentManager());
        }
        return fragmentManager;
    }
}
