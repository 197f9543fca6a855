/*
 * Device stand-in, shared part: what the phone does for the hosted app where Robolectric does
 * nothing by itself. Used by the start command (Phone) and by the tests; it carries only what they
 * call: a plain media info for every media data source, the surface of each SurfaceView a screen
 * shows, running the services the app starts, and running the main looper until the app's
 * background work is done.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSurfaceView;

public final class Device {

    /** Length the device reports for every media source, in milliseconds. */
    private static final int MEDIA_DURATION = 60000;

    /** Main looper clock step while waiting for background work, in milliseconds. */
    private static final long STEP = 25;

    /** Background work counts as done after this long without any, in milliseconds. */
    private static final long QUIET = 500;

    /** Delayed main-looper work due within this much clock time is run once things are quiet. */
    private static final long AHEAD = 3000;

    /** Longest real time one settle() waits, in milliseconds. */
    private static final long LIMIT = 15000;

    private static final Set<SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());

    private static final Map<String, Boolean> appClasses = new ConcurrentHashMap<>();

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private static final Map<String, Integer> startIds = new HashMap<>();

    private Device() {
    }

    /**
     * Gives every media data source a plain media info and forgets the services of an earlier
     * run; call once per test before any player.
     */
    public static void setUp() {
        services.clear();
        startIds.clear();
        // Every source lasts 60 seconds and prepares at once, whatever it holds, where a real
        // player reports the media's own length and takes time to prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION, 0));
    }

    /**
     * Runs the services the app started or stopped since the last call, as the system would: one
     * instance per service class, destroyed once stopped. Returns whether anything happened.
     */
    public static boolean runServices() {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, startIds.merge(name, 1, Integer::sum));
            changed = true;
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
                changed = true;
            }
        }
        for (String name : new ArrayList<>(services.keySet())) {
            ShadowService service = shadowOf(services.get(name).get());
            int asked = Math.max(service.getStopSelfId(), service.getStopSelfResultId());
            if (service.isStoppedBySelf() && (asked == 0 || asked == startIds.get(name))) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    /** Creates the surface of every visible SurfaceView under root that has none yet. */
    public static void createSurfaces(View root) {
        for (SurfaceView view : surfaceViews(root, new ArrayList<>())) {
            if (surfaces.add(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                    // The format passed is always RGBA_8888, where a real surface reports the
                    // format the holder asked for.
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }
    }

    /** Destroys the surfaces made under root, as when its window is no longer shown. */
    public static void destroySurfaces(View root) {
        for (SurfaceView view : surfaceViews(root, new ArrayList<>())) {
            if (surfaces.remove(view)) {
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceDestroyed(holder);
                }
            }
        }
    }

    private static List<SurfaceView> surfaceViews(View view, List<SurfaceView> found) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof SurfaceView) {
                found.add((SurfaceView) view);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    surfaceViews(group.getChildAt(i), found);
                }
            }
        }
        return found;
    }

    /**
     * Runs the main looper, its clock following real time, until no thread runs the app's code,
     * nothing new reaches the looper for a while and main-looper work due within a few seconds
     * has run (bounded in time).
     */
    public static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + LIMIT;
        long quietSince = System.currentTimeMillis();
        boolean ranAhead = false;
        while (System.currentTimeMillis() < end) {
            boolean busy = runServices() | !looper.isIdle() || appThreadsBusy();
            looper.idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
                ranAhead = false;
            } else if (System.currentTimeMillis() - quietSince >= QUIET) {
                Duration next = looper.getNextScheduledTaskTime();
                if (ranAhead || next.isZero() || next.toMillis() - SystemClock.uptimeMillis() > AHEAD) {
                    return;
                }
                looper.idleFor(Duration.ofMillis(AHEAD));
                ranAhead = true;
                quietSince = System.currentTimeMillis();
                continue;
            }
            pause(STEP);
            looper.idleFor(Duration.ofMillis(STEP));
        }
    }

    /** Lets millis pass, on the main looper's clock and in real time, then settles. */
    public static void waitFor(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long left = millis; left > 0; left -= STEP) {
            pause(Math.min(STEP, left));
            looper.idleFor(Duration.ofMillis(Math.min(STEP, left)));
        }
        settle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True while a thread other than this one has one of the app's classes on its stack and is not
     * parked until told (as a paused download is).
     */
    private static boolean appThreadsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            if (entry.getKey() != Thread.currentThread() && entry.getKey().getState() != Thread.State.WAITING) {
                for (StackTraceElement frame : entry.getValue()) {
                    if (isAppClass(frame.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The app's classes (and its library stand-ins) are the ones built beside its R class. */
    private static boolean isAppClass(String name) {
        return appClasses.computeIfAbsent(name, n -> {
            ClassLoader loader = Device.class.getClassLoader();
            URL r = loader.getResource("com/dorvivia/smartshared/R.class");
            URL url = loader.getResource(n.replace('.', '/') + ".class");
            if (r == null || url == null) {
                return false;
            }
            String base = r.toString().substring(0, r.toString().length() - "com/dorvivia/smartshared/R.class".length());
            return url.toString().startsWith(base);
        });
    }
}
