package com.dorvivia.smartshared;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.dorvivia.smartshared.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;
import standin.phone.Device;

/**
 * Base of the job tests: the stand-in server on a small data folder, the app started as its
 * launcher starts it, and the device's part (media info, surfaces, services, waiting for the
 * app's background work). Every test class shares this sandbox configuration, so the native
 * library is loaded once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * The folder and every file in it are deleted after each test, so each test starts from the
     * same six files under alice.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Application app;
    protected File data;
    /**
     * JUnit makes a new instance for each test, so this list only ever holds the current test's
     * undo steps.
     */
    private final List<Runnable> restore = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Screens of an earlier test are gone; the app's static listeners still name them.
        MainActivity.downloadListener = null;
        MainActivity.viewFiles = null;
        // Paths given to write and id are relative to this folder, for example "alice/Music".
        data = temp.newFolder("data");
        write("alice/Music/song.mp3", "ID3 not really a song");
        write("alice/Music/tune.mp3", "another tune");
        write("alice/Videos/clip.mp4", "not really a clip");
        write("alice/notes.txt", "hello notes");
        write("alice/Secret/.private", "");
        write("alice/Secret/plan.txt", "hidden");
        StandInServer.start(data);
        Device.setUp();
    }

    @After
    public void restoreServer() {
        // Runs after each test, so a failure set up by failUnder does not carry into the next
        // test.
        restore.forEach(Runnable::run);
    }

    /**
     * Until the test ends, the stand-in server answers requests under path with the bare status
     * and no body; server 0 is the http one, 1 the https one.
     */
    protected void failUnder(int server, String path, int status) {
        // A path already bound on that server makes createContext throw, so use a path at most
        // once per test.
        HttpServer http = ((HttpServer[]) System.getProperties().get("standin.servers"))[server];
        http.createContext(path, ex -> {
            // A length of -1 sends the headers with no response body.
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        restore.add(() -> http.removeContext(path));
    }

    protected static boolean progressShown() {
        // Dialogs that were shown and then dismissed stay in this list, so only one still showing
        // counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected void write(String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** The stand-in server's id of a path under the data folder. */
    protected static String id(String path) {
        // Java's String.hashCode as eight hex digits, zero-padded: a hash of 255 gives "000000ff",
        // and a negative hash such as -1 gives "ffffffff".
        return String.format("%08x", path.hashCode());
    }

    /** The stand-in server's id of the account of the given name. */
    protected static String userId(String name) {
        // The "u" prefix keeps an account id from looking like a path id.
        return "u" + id(name);
    }

    /** Starts the launcher screen, which also fetches the token. */
    protected MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return start(MainActivity.class, intent);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so its window exists before
        // surfaces are made for it.
        T activity = Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
        Device.createSurfaces(activity.getWindow().getDecorView());
        Device.settle();
        return activity;
    }

    /** Starts the screen the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // The class is loaded by the name the started intent carries; a screen from another
        // package fails here.
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Taps the view with the given id and waits for what it starts. */
    protected void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        Device.settle();
    }

    protected static String toast() {
        // Null if no toast was shown; otherwise the latest one, even if an earlier step showed it.
        return ShadowToast.getTextOfLatestToast();
    }
}
