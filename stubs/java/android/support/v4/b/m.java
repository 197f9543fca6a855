/*
 * Stand-in for the support library's Fragment under the name this project calls it by. It
 * carries only the members this project calls or overrides. It runs on android.app.Fragment: the
 * framework's lifecycle methods call the names the project overrides.
 */
package android.support.v4.b;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class m extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        c();
    }

    @Override
    public void onStop() {
        super.onStop();
        d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        r();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        b();
    }

    /** Attached to its activity. */
    public void a(Activity activity) {
    }

    /** Created. */
    public void a(Bundle savedInstanceState) {
    }

    /** Makes the fragment's view; none by default. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Started. */
    public void c() {
    }

    /** Stopped. */
    public void d() {
    }

    /** Destroyed. */
    public void r() {
    }

    /** Detached from its activity. */
    public void b() {
    }

    /** The activity the fragment is attached to, or null. */
    public FragmentActivity h() {
        return (FragmentActivity) getActivity();
    }

    public Resources i() {
        return getResources();
    }

    public Bundle g() {
        return getArguments();
    }

    public void g(Bundle arguments) {
        setArguments(arguments);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }
}
