/*
 * Stand-in for the support library's MultiDex. It carries only the member this project calls.
 * install has nothing to do here: every class loads from one class path.
 */
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
