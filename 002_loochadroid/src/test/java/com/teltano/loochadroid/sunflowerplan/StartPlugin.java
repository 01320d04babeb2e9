package com.teltano.loochadroid.sunflowerplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.utils.PluginLoader2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The plug-in's start command (see the README): Robolectric is the device and the app is the host.
 * The plug-in's own copies of its screens are out of its build (the app's copies are built), so the
 * device runs the app's manifest, Application and resources (the app jar's test config). This class
 * does the host's part as the app's PluginLoader2 does for a downloaded plug-in: the plug-in's apk
 * (target/plugin.ap_) lies where the loader keeps it, and the loader opens the first activity that
 * the apk's manifest declares through DLPluginManager from a host screen, for a result, with the
 * caller's extras. Each screen started is started in turn and each result handed back while the
 * clock runs (with the real one); then it prints the top screen's view tree and saves a PNG.
 *
 * System properties: start.server (the server's address, default the app's settings), start.extras
 * ("key=value,key:int=5,key:bool=true"), start.taps (a user's taps, one a second: "id_name" taps that
 * view of the top screen or of its dialog, "id_name:N" the N-th shown item of that list; an empty
 * entry waits a second), start.seconds (default 10, longer when the taps need it), start.png
 * (default target/start/screen.png).
 */
@RunWith(StartPlugin.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartPlugin {

    /** The device runs the app's test config, the second on the class path (the plug-in's own comes first). */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            try {
                Enumeration<URL> configs = StartPlugin.class.getClassLoader().getResources("com/android/tools/test_config.properties");
                configs.nextElement();
                Properties config = new Properties();
                try (InputStream in = configs.nextElement().openStream()) {
                    config.load(in);
                }
                return config;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A running screen and the request code of its caller. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    /** The host's screen at the bottom, then the plug-in's screens, the top one first. */
    private final Deque<Screen> screens = new ArrayDeque<Screen>();
    /** The plug-in's screen on top. */
    Activity last;

    @Test
    public void start() throws Exception {
        boot(System.getProperty("start.server", ""));
        Bundle extras = new Bundle();
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (key.endsWith(":int")) {
                extras.putInt(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                extras.putLong(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":bool")) {
                extras.putBoolean(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                extras.putString(key, value);
            }
        }
        open(extras);
        String[] taps = System.getProperty("start.taps", "").split(",", -1);
        long seconds = Math.max(Long.parseLong(System.getProperty("start.seconds", "10")), taps.length + 2);
        for (int second = 0; second < seconds; second++) {
            run(1000);
            if (second < taps.length) {
                tap(taps[second].trim());
            }
        }
        if (last == null) {
            throw new IllegalStateException("no screen opened");
        }
        System.out.println("screen: " + last.getClass().getName() + (last.isFinishing() ? " (finished)" : ""));
        View decor = last.getWindow().getDecorView();
        dump(decor, "");
        File png = new File(System.getProperty("start.png", "target/start/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /**
     * The device as the app's start leaves it: frames follow the clock (the home's pulsing button
     * never lets an unpaused one idle), the network has a type, and the app's server addresses
     * name the given server (when one is given).
     */
    void boot(String server) {
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        if (!server.isEmpty()) {
            for (UrlConstant.ServerType type : UrlConstant.ServerType.values()) {
                type.setCookie(server);
            }
        }
    }

    /**
     * The host's part: the plug-in's apk where the app's loader keeps a downloaded one, and the
     * loader opening its entry from a host screen for a result with the caller's extras.
     */
    void open(Bundle extras) throws Exception {
        PluginLoader2.PluginType type = PluginLoader2.PluginType.SunflowerPlan;
        Files.copy(new File("target/plugin.ap_").toPath(), new File(LoochaCookie.appFilesPath, type.name() + ".apk").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        Screen host = new Screen();
        host.controller = Robolectric.buildActivity(Activity.class).setup();
        screens.push(host);
        System.out.println("opening the plug-in " + type + " " + extras);
        new PluginLoader2(type).startPluginForResult(host.controller.get(), extras, 1);
    }

    /**
     * Lets the program run: the clock goes on with the real one, each screen started is started
     * in turn and each finished one closed.
     */
    void run(long millis) throws Exception {
        for (long time = 0; time < millis; time += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            ShadowActivity.IntentForResult next;
            // the activities started since (for a result or not), as any activity's shadow reads them
            while ((next = shadowOf(screens.peek().controller.get()).getNextStartedActivityForResult()) != null) {
                System.out.println("started: " + next.intent + (next.requestCode >= 0 ? " for " + next.requestCode : ""));
                last = launch(next.intent, next.requestCode);
            }
            while (screens.size() > 1 && screens.peek().controller.get().isFinishing()) {
                back();
            }
        }
    }

    /** Starts a screen over the current one, as the system does: the current one pauses, then stops. */
    @SuppressWarnings("unchecked")
    private Activity launch(Intent intent, int requestCode) throws Exception {
        Screen caller = screens.peek();
        // an intent that names no screen goes to the one whose filter takes it, as the system resolves it
        if (intent.getComponent() == null) {
            ResolveInfo found = caller.controller.get().getPackageManager().resolveActivity(intent, 0);
            if (found == null) {
                System.out.println("no screen takes: " + intent);
                return last;
            }
            intent = new Intent(intent).setClassName(found.activityInfo.packageName, found.activityInfo.name);
        }
        caller.controller.pause();
        Screen screen = new Screen();
        screen.requestCode = requestCode;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screen.controller = Robolectric.buildActivity(cls, intent).setup();
        caller.controller.stop();
        screens.push(screen);
        return screen.controller.get();
    }

    /** Closes the finishing top screen and hands its result to its caller, which comes back. */
    private void back() {
        Screen done = screens.pop();
        ShadowActivity shadow = shadowOf(done.controller.get());
        done.controller.pause();
        Screen caller = screens.peek();
        if (done.requestCode >= 0) {
            shadowOf(caller.controller.get()).callOnActivityResult(done.requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (!caller.controller.get().isFinishing()) {
            caller.controller.restart().resume();
        }
        done.controller.stop().destroy();
        System.out.println("back to: " + caller.controller.get().getClass().getName());
        last = screens.size() > 1 ? caller.controller.get() : last;
    }

    /**
     * A user's tap on a view of the top screen (of its dialog, when one shows), or on an item of its
     * list: a finger down and up at the middle of what is on the screen there.
     */
    void tap(String spec) {
        if (spec.isEmpty() || screens.size() < 2) {
            return;
        }
        Activity activity = screens.peek().controller.get();
        String name = spec.contains(":") ? spec.substring(0, spec.indexOf(':')) : spec;
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View view = window.findViewById(id);
        if (view instanceof AdapterView && spec.contains(":")) {
            AdapterView<?> list = (AdapterView<?>) view;
            view = list.getChildAt(Integer.parseInt(spec.substring(spec.indexOf(':') + 1)) - list.getFirstVisiblePosition());
        }
        System.out.println("tap: " + spec + " on " + activity.getClass().getSimpleName()
                + (view == null ? ": not there" : view.isShown() ? "" : ": not shown"));
        if (view == null || !view.isShown()) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void dump(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                line.append(" id=0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view.getVisibility() != View.VISIBLE) {
            line.append(view.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(" ").append(view.getWidth()).append('x').append(view.getHeight());
        System.out.println(line);
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
