/*
 * Stand-in for the support library's Fragment. It carries only what this project uses: the type,
 * on android.app.Fragment, whose lifecycle methods (onAttach, onCreate, onCreateView, onStart,
 * onStop, onDestroy, onDetach) and getActivity, getResources, getArguments, setArguments and
 * startActivity are the ones the project overrides and calls.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
