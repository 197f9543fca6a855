package com.app.cache.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.support.v4.b.n;

import com.dorvivia.smartshared.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LifecycleFragmentTest extends AppTest {

    @SuppressWarnings("unchecked")
    private static Set<LifecycleFragment> children(LifecycleFragment root) throws Exception {
        Field field = LifecycleFragment.class.getDeclaredField("childFragments");
        field.setAccessible(true);
        return (Set<LifecycleFragment>) field.get(root);
    }

    @Test
    public void lifecycleReachesListenersAndChildrenRegisterWithTheRoot() throws Exception {
        final List<String> events = new ArrayList<String>();
        FragmentLifecycle lifecycle = new FragmentLifecycle();
        lifecycle.addListener(new LifecycleListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onStop() { events.add("stop"); }
            @Override public void onDestroy() { events.add("destroy"); }
        });
        LifecycleFragment child = new LifecycleFragment(lifecycle);
        child.setMemoryListener(() -> events.add("low memory"));
        LifecycleFragment other = new LifecycleFragment();

        ActivityController<n> controller = Robolectric.buildActivity(n.class).create();
        n activity = controller.get();
        activity.e().beginTransaction().add(child, "child").add(other, "other").commit();
        controller.start();
        assertEquals(Collections.singletonList("start"), events);

        LifecycleFragment root = ManagerProvider.getInstance().getRootFragment(activity.e());
        assertSame(root, activity.getFragmentManager().findFragmentByTag("com.app.cache.fragment.root"));
        assertEquals(new HashSet<LifecycleFragment>(Arrays.asList(child, other)), children(root));

        activity.onLowMemory();
        controller.stop().destroy();
        assertEquals(Arrays.asList("start", "low memory", "stop", "destroy"), events);
        assertEquals(Collections.emptySet(), children(root));

        // The root went with its activity.
        Field roots = ManagerProvider.class.getDeclaredField("roots");
        roots.setAccessible(true);
        assertFalse(((Map<?, ?>) roots.get(ManagerProvider.getInstance())).containsKey(activity.e()));
    }
}
