/*
 * Stand-in for the support library's FragmentManager under the name this project calls it by
 * (the type n.e() returns). It carries only what this project uses: the type.
 */
package android.support.v4.b;

import android.support.v4.app.FragmentManager;

public class r extends FragmentManager {

    r(android.app.FragmentManager manager) {
        super(manager);
    }
}
