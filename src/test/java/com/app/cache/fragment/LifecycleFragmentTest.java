package com.app.cache.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.dorvivia.smartshared.AppTest;
import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.activity.MainActivity;
import com.dorvivia.smartshared.database.HistoryDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import standin.phone.Device;

public class LifecycleFragmentTest extends AppTest {

    /**
     * Reads the private childFragments set through reflection, so renaming that field breaks the
     * test.
     */
    @SuppressWarnings("unchecked")
    private static Set<LifecycleFragment> children(LifecycleFragment root) throws Exception {
        Field field = LifecycleFragment.class.getDeclaredField("childFragments");
        field.setAccessible(true);
        return (Set<LifecycleFragment>) field.get(root);
    }

    /** The centre pixel of a history row's thumbnail. */
    private static int thumbnail(Activity screen) {
        RecyclerView history = (RecyclerView) screen.findViewById(R.id.recyclerView);
        ImageView view = (ImageView) history.getChildAt(0).findViewById(R.id.thumb);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The photo is one solid colour, so its centre pixel identifies it at any decoded size.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void listScreenShowsThumbnailsAndDropsThosePendingWhenDestroyed() throws Exception {
        final int colour = Color.rgb(10, 200, 30);
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(colour);
        final File photo = new File(data, "alice/photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new HistoryDatabase(app).addHistory(id("alice/photo.png"), "file", "photo.png",
                "https://api.4shared.com/get/" + id("alice/photo.png") + "/photo.png", "1 KB", "file_image");

        MainActivity main = launch();
        // The fragment the app registers under this tag must be this package's LifecycleFragment.
        assertTrue(main.getFragmentManager().findFragmentByTag("com.bumptech.glide.manager") instanceof LifecycleFragment);
        assertEquals(colour, thumbnail(main));

        // The next screen's thumbnail is held by the server until the screen is gone.
        final CountDownLatch answer = new CountDownLatch(1);
        HttpServer https = ((HttpServer[]) System.getProperties().get("standin.servers"))[1];
        // Requests under /get/ block until the latch opens, so the image can only arrive after the
        // screen is destroyed.
        https.createContext("/get/", ex -> {
            try {
                answer.await();
                ex.sendResponseHeaders(200, photo.length());
                Files.copy(photo.toPath(), ex.getResponseBody());
            } catch (InterruptedException e) {
                // An interrupted wait answers 500; -1 means the response has no body.
                ex.sendResponseHeaders(500, -1);
            }
            ex.close();
        });
        try {
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            // Destroyed before the latch opens, so the thumbnail load is still pending at destroy
            // time.
            screen.pause().stop().destroy();
            answer.countDown();
            Device.settle();
            // The late image must not reach the destroyed screen's row.
            assertNotEquals(colour, thumbnail(screen.get()));
        } finally {
            // Removed even when an assertion fails, so later tests on the same server don't hit
            // the blocking handler.
            https.removeContext("/get/");
        }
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
        // Only child reports to the recording lifecycle and the memory listener.
        LifecycleFragment child = new LifecycleFragment(lifecycle);
        child.setMemoryListener(() -> events.add("low memory"));
        LifecycleFragment other = new LifecycleFragment();

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).create();
        FragmentActivity activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(child, "child").add(other, "other").commit();
        controller.start();
        // Only start is recorded, because the fragments were committed before the activity
        // started.
        assertEquals(Collections.singletonList("start"), events);

        LifecycleFragment root = ManagerProvider.getInstance().getRootFragment(activity.getSupportFragmentManager());
        // The root lives in the activity's framework fragment manager, even though it is looked up
        // through the support one.
        assertSame(root, activity.getFragmentManager().findFragmentByTag("com.app.cache.fragment.root"));
        // Both fragments added in the one transaction register with the root.
        assertEquals(new HashSet<LifecycleFragment>(Arrays.asList(child, other)), children(root));

        activity.onLowMemory();
        controller.stop().destroy();
        // Low memory reaches the memory listener between start and stop, and destroy comes last.
        assertEquals(Arrays.asList("start", "low memory", "stop", "destroy"), events);
        // Destroyed children leave the root's set.
        assertEquals(Collections.emptySet(), children(root));

        // The root went with its activity.
        Field roots = ManagerProvider.class.getDeclaredField("roots");
        roots.setAccessible(true);
        // Checked on the private roots map, which is keyed by the support fragment manager.
        assertFalse(((Map<?, ?>) roots.get(ManagerProvider.getInstance())).containsKey(activity.getSupportFragmentManager()));
    }
}
