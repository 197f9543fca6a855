/*
 * Stand-in for the support library's FragmentManager under its published name. It carries only
 * the member this project calls, beginTransaction, on the activity's framework fragment manager
 * that it wraps. Its subclass android.support.v4.b.r is the name the activities hand out.
 */
package android.support.v4.app;

public class FragmentManager {
    private final android.app.FragmentManager manager;

    protected FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public android.app.FragmentTransaction beginTransaction() {
        return manager.beginTransaction();
    }
}
