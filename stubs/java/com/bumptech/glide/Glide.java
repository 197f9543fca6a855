// Stand-in for Glide's entry point (com.bumptech.glide.Glide); it carries only the members this
// project calls. Given a screen (an activity), it adds one LifecycleFragment to it, under a tag of
// its own, whose FragmentLifecycle has the screen's loader drop the loads still pending when the
// screen is destroyed: their bitmaps are not set on a destroyed screen's views. Any other context
// loads as before.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.app.cache.fragment.FragmentLifecycle;
import com.app.cache.fragment.LifecycleFragment;
import com.app.cache.fragment.LifecycleListener;

import java.util.Map;
import java.util.WeakHashMap;

public class Glide implements LifecycleListener {

    private static final String TAG = "com.bumptech.glide.manager";
    // The loader of each screen.
    private static final Map<Activity, Glide> SCREENS = new WeakHashMap<>();

    private boolean destroyed;

    public static Glide with(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return new Glide();
        }
        Activity activity = (Activity) context;
        Glide glide = SCREENS.get(activity);
        if (glide == null) {
            glide = new Glide();
            // A destroyed activity gets a loader that drops its loads, where Glide throws
            // IllegalArgumentException.
            glide.destroyed = activity.isDestroyed();
            FragmentLifecycle lifecycle = new FragmentLifecycle();
            lifecycle.addListener(glide);
            SCREENS.put(activity, glide);
            activity.getFragmentManager().beginTransaction().add(new LifecycleFragment(lifecycle), TAG).commitAllowingStateLoss();
        }
        return glide;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(this, url);
    }

    /** Drops the load still pending for the view, if any. */
    public static void clear(ImageView view) {
        RequestBuilder.LATEST.remove(view);
    }

    /** Whether the loads are dropped: the screen is destroyed. */
    boolean isDestroyed() {
        return destroyed;
    }
}
