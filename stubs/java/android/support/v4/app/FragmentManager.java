/*
 * Stand-in for the support library's FragmentManager. It carries only the member this project
 * calls, beginTransaction, on the activity's framework fragment manager that it wraps. An activity
 * hands it out from FragmentActivity.getSupportFragmentManager().
 */
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public android.app.FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }
}
