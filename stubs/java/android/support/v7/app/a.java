/*
 * Stand-in for the support library's ActionBar under the other name this project calls it by
 * (what AppCompatActivity.f() returns). The members are in ActionBar.
 */
package android.support.v7.app;

public class a extends ActionBar {

    a(android.app.ActionBar bar) {
        super(bar);
    }
}
