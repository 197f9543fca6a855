/*
 * Device stand-in for the start command (run.sh): hosts the app under Robolectric as a phone would.
 * It starts the stand-in server on the data folder given in the system property
 * standin.phone.data, launches MainActivity as the launcher does, then reads commands from standard
 * input, one a line, and prints the screen after each: show, tap <id|text>, type <id> <text>, back,
 * scroll <id>, wait <ms>, shot <file.png>, net on|off, scan <text>. It does the host's part only
 * (activities, services, dialogs, toasts, network state, the scanner app's answer), with Device.
 */
package standin.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.dorvivia.smartshared.activity.MainActivity;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** An activity on the back stack and how it was started. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();

    private final List<String> notes = new ArrayList<>();

    private Application app;

    private NetworkInfo network;

    private Intent scanRequest;

    private Activity scanCaller;

    private int toastsShown;

    /** The start command's entry: runs this class through JUnit, a failure's trace to standard error. */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
        installScanner();
        StandInServer.start(new File(System.getProperty("standin.phone.data")));

        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open(launch, launch.getComponent(), -1);
        update();
        printScreen();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            command(line);
            update();
            printScreen();
        }
    }

    /** The scanner app the device has installed, so the app finds one to ask. */
    private void installScanner() {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android",
                "com.google.zxing.client.android.CaptureActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter(SCAN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
    }

    private void command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        if (arg.isEmpty() != (words[0].equals("show") || words[0].equals("back"))
                || (words[0].equals("wait") && !arg.matches("\\d{1,9}"))
                || (words[0].equals("net") && !arg.matches("on|off"))) {
            words[0] = "?";
        }
        switch (words[0]) {
            case "show":
                break;
            case "tap":
                tap(arg);
                break;
            case "type": {
                String[] parts = arg.split("\\s+", 2);
                type(parts[0], parts.length > 1 ? parts[1] : "");
                break;
            }
            case "back":
                back();
                break;
            case "scroll":
                scroll(arg);
                break;
            case "wait":
                Device.waitFor(Long.parseLong(arg));
                break;
            case "shot":
                shot(arg);
                break;
            case "net":
                net("on".equals(arg));
                break;
            case "scan":
                scan(arg);
                break;
            default:
                System.out.println("commands: show, tap <id|text>, type <id> <text>, back, scroll <id>,"
                        + " wait <ms>, shot <file.png>, net on|off, scan <text>");
        }
    }

    // ---- activities and services, as the system runs them

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Starts the activity for intent on top; the result goes back by the intent as it was sent. */
    private void open(Intent intent, ComponentName component, int requestCode) throws ClassNotFoundException {
        Screen below = top();
        if (below != null) {
            below.controller.pause();
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // Every start makes a new instance on top. Launch modes and flags such as
        // FLAG_ACTIVITY_CLEAR_TOP are not followed as a real device would follow them.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(component)).setup();
        stack.add(new Screen(controller, intent, requestCode));
        if (below != null) {
            Device.destroySurfaces(below.activity().getWindow().getDecorView());
            below.controller.stop();
        }
    }

    /** Runs the looper and follows what the app started or finished, until nothing changes. */
    private void update() throws ClassNotFoundException {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            Device.settle();
            changed = Device.runServices() | followActivities() | closeFinished();
            if (!stack.isEmpty()) {
                Device.createSurfaces(top().activity().getWindow().getDecorView());
            }
        }
    }

    private boolean followActivities() throws ClassNotFoundException {
        boolean changed = false;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info != null && info.activityInfo != null) {
                    component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                }
            }
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                open(intent, component, started.requestCode);
                changed = true;
            } else {
                if (SCAN.equals(intent.getAction())) {
                    scanRequest = intent;
                    scanCaller = top().activity();
                }
                // An activity of another app is never started. The app stays on top and keeps
                // running, where a real device would pause it for the other app.
                notes.add("started outside the app: " + intent);
            }
        }
        return changed;
    }

    /** Takes finished activities off the stack; the one below the top comes back with its result. */
    private boolean closeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.activity().isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                screen.controller.pause();
                Screen back = top();
                if (back != null) {
                    back.controller.restart();
                    if (screen.requestCode >= 0) {
                        ShadowActivity finished = shadowOf(screen.activity());
                        shadowOf(back.activity()).receiveResult(screen.intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    back.controller.resume();
                }
                Device.destroySurfaces(screen.activity().getWindow().getDecorView());
                screen.controller.stop();
            }
            screen.controller.destroy();
        }
        if (changed && stack.isEmpty()) {
            notes.add("the app has no activity left and is closed");
        }
        return changed;
    }

    // ---- the screen

    /** The top dialog still showing over the top activity, if any. */
    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Activity owner = dialog.getOwnerActivity();
            if (dialog.isShowing() && (owner == null || owner == top().activity())) {
                return dialog;
            }
        }
        return null;
    }

    private void printScreen() {
        for (String note : notes) {
            System.out.println("== " + note);
        }
        notes.clear();
        if (!stack.isEmpty()) {
            Activity activity = top().activity();
            System.out.println("== activity " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            printTree(activity.getWindow().getDecorView(), 1, null);
            Dialog dialog = topDialog();
            if (dialog != null) {
                System.out.println("== dialog " + dialog.getClass().getName());
                printTree(dialog.getWindow().getDecorView(), 1, null);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            Toast toast = toasts.get(toastsShown);
            String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
            if (text == null && toast.getView() != null) {
                text = allText(toast.getView(), new StringBuilder()).toString().trim();
            }
            System.out.println("== toast \"" + oneLine(text) + "\"");
        }
        System.out.println();
        System.out.flush();
    }

    private void printTree(View view, int depth, String row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (row != null || worthShowing(view)) {
            System.out.println("  ".repeat(depth) + (row != null ? row + " " : "") + describe(view));
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int first = group instanceof AdapterView ? ((AdapterView<?>) group).getFirstVisiblePosition() : 0;
            boolean list = group instanceof AdapterView || isRecyclerView(group);
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), depth, list ? "[row " + (first + i) + "]" : null);
            }
        }
    }

    private boolean worthShowing(View view) {
        return appId(view) || view.isClickable() || view instanceof Checkable || view instanceof EditText
                || !text(view).isEmpty() || (view.getContentDescription() != null && view.getContentDescription().length() > 0);
    }

    private String describe(View view) {
        StringBuilder line = new StringBuilder(idName(view) == null ? "-" : idName(view)).append(' ');
        String type = view.getClass().getSimpleName();
        line.append(type.isEmpty() ? view.getClass().getName() : type);
        String text = text(view);
        if (!text.isEmpty()) {
            line.append(" \"").append(oneLine(text)).append('"');
        } else if (view instanceof EditText && ((EditText) view).getHint() != null) {
            line.append(" hint \"").append(oneLine(((EditText) view).getHint().toString())).append('"');
        }
        CharSequence description = view.getContentDescription();
        if (description != null && description.length() > 0 && !description.toString().equals(text)) {
            line.append(" desc \"").append(oneLine(description.toString())).append('"');
        }
        if (view instanceof Checkable) {
            line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        }
        if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) {
            line.append(" progress ").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
        }
        if (!view.isEnabled()) {
            line.append(" disabled");
        }
        return line.toString();
    }

    private static String text(View view) {
        return view instanceof TextView && ((TextView) view).getText() != null ? ((TextView) view).getText().toString() : "";
    }

    private static StringBuilder allText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                allText(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return text;
    }

    private static String oneLine(String text) {
        return String.valueOf(text).replace("\n", "\\n");
    }

    private static boolean isRecyclerView(View view) {
        for (Class<?> type = view.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getSimpleName().equals("RecyclerView")) {
                return true;
            }
        }
        return false;
    }

    /** The id's entry name, "android:" before the framework's own ids; null for none. */
    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            Resources resources = view.getResources();
            String entry = resources.getResourceEntryName(view.getId());
            return resources.getResourcePackageName(view.getId()).equals(app.getPackageName()) ? entry : "android:" + entry;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private boolean appId(View view) {
        String name = idName(view);
        return name != null && !name.startsWith("android:");
    }

    // ---- commands

    /** The visible view named by id, else by its text, hint or description: the top dialog first. */
    private View find(String target) {
        Dialog dialog = topDialog();
        View found = dialog == null ? null : find(dialog.getWindow().getDecorView(), target);
        return found != null ? found : find(top().activity().getWindow().getDecorView(), target);
    }

    private View find(View root, String target) {
        List<View> views = visibleViews(root, new ArrayList<>());
        for (View view : views) {
            String name = idName(view);
            if (name != null && (name.equals(target) || name.equals("android:" + target))) {
                return view;
            }
        }
        for (View view : views) {
            for (String label : labels(view)) {
                if (label.trim().equalsIgnoreCase(target)) {
                    return view;
                }
            }
        }
        for (View view : views) {
            for (String label : labels(view)) {
                if (label.toLowerCase().contains(target.toLowerCase())) {
                    return view;
                }
            }
        }
        return null;
    }

    private static List<String> labels(View view) {
        List<String> labels = new ArrayList<>();
        if (!text(view).isEmpty()) {
            labels.add(text(view));
        }
        if (view instanceof TextView && ((TextView) view).getHint() != null) {
            labels.add(((TextView) view).getHint().toString());
        }
        if (view.getContentDescription() != null) {
            labels.add(view.getContentDescription().toString());
        }
        return labels;
    }

    private static List<View> visibleViews(View view, List<View> views) {
        if (view.getVisibility() == View.VISIBLE) {
            views.add(view);
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    visibleViews(((ViewGroup) view).getChildAt(i), views);
                }
            }
        }
        return views;
    }

    /** A tap lands on the view or its nearest clickable ancestor, or on the list row holding it. */
    private void tap(String target) {
        View view = find(target);
        if (view == null) {
            System.out.println("no view \"" + target + "\"");
            return;
        }
        for (View at = view; at != null; ) {
            if (at.isClickable()) {
                if (at.isEnabled()) {
                    // A click is performed, not touch events, so touch listeners and pressed
                    // states do not run as they would on a real tap.
                    at.performClick();
                } else {
                    System.out.println("\"" + target + "\" is disabled");
                }
                return;
            }
            ViewParent parent = at.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(at);
                list.performItemClick(at, position, list.getItemIdAtPosition(position));
                return;
            }
            at = parent instanceof View ? (View) parent : null;
        }
        System.out.println("nothing to tap at \"" + target + "\"");
    }

    private void type(String target, String text) {
        View view = find(target);
        if (!(view instanceof TextView)) {
            System.out.println("no text field \"" + target + "\"");
            return;
        }
        // The text is set whole in one change, not key by key through a keyboard as on a device.
        view.requestFocus();
        ((TextView) view).setText(text);
        if (view instanceof EditText) {
            ((EditText) view).setSelection(((EditText) view).length());
        }
    }

    /** The back key, to the top dialog when one shows, else to the top activity. */
    private void back() {
        long now = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        } else {
            Activity activity = top().activity();
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        }
    }

    /** Scrolls the view, or the scrolling view holding it, to its end. */
    private void scroll(String target) {
        View view = find(target);
        while (view != null && !(view instanceof ScrollView || view instanceof HorizontalScrollView || view instanceof AbsListView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null || (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() == 0)) {
            System.out.println("nothing scrolls at \"" + target + "\"");
        } else if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            list.setSelection(list.getCount() - 1);
        } else {
            // The scroll range as the scroll views clamp it: content size less the inner size.
            View content = ((ViewGroup) view).getChildAt(0);
            ViewGroup.MarginLayoutParams margins = content.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                    ? (ViewGroup.MarginLayoutParams) content.getLayoutParams() : new ViewGroup.MarginLayoutParams(0, 0);
            if (view instanceof ScrollView) {
                int range = content.getHeight() + margins.topMargin + margins.bottomMargin
                        - (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom());
                view.scrollTo(view.getScrollX(), Math.max(0, range));
            } else {
                int range = content.getWidth() + margins.leftMargin + margins.rightMargin
                        - (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
                view.scrollTo(Math.max(0, range), view.getScrollY());
            }
        }
    }

    /** Draws the top activity's window, and the top dialog's window over it, into a PNG file. */
    private void shot(String name) throws Exception {
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(System.getProperty("standin.phone.dir", "."), name);
        }
        View decor = top().activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = topDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            View dialogDecor = window.getDecorView();
            WindowManager.LayoutParams params = window.getAttributes();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            Rect place = new Rect();
            Gravity.apply(params.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : params.gravity,
                    dialogDecor.getWidth(), dialogDecor.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    params.x, params.y, place);
            canvas.translate(place.left, place.top);
            dialogDecor.draw(canvas);
        }
        if (file.getAbsoluteFile().getParentFile() != null) {
            file.getAbsoluteFile().getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getPath());
    }

    private void net(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        // Only the reported network changes. No connectivity broadcast is sent here, as one would
        // be on a real network change.
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /** The scanner app's answer to the scan the app asked for. */
    private void scan(String text) {
        if (scanRequest == null) {
            System.out.println("no scan was asked for");
            return;
        }
        Intent result = new Intent(SCAN)
                .putExtra("SCAN_RESULT", text)
                .putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        // The result reaches the caller without the caller being paused and resumed around it,
        // even when it is no longer on top. The format is always QR_CODE, whatever was scanned.
        shadowOf(scanCaller).receiveResult(scanRequest, Activity.RESULT_OK, result);
        scanRequest = null;
        scanCaller = null;
    }
}
