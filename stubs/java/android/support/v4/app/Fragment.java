/*
 * Stand-in for the support library's Fragment under its published name. It carries only what this
 * project uses: the type itself. The members the project calls are on its subclass
 * android.support.v4.b.m, the name the code uses for the same fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
