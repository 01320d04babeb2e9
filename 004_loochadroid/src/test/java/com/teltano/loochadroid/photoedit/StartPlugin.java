package com.teltano.loochadroid.photoedit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.teltano.loochadroid.LoochaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The plug-in's start command (see the README): Robolectric is the device and this class does the
 * host's part. As the app's plug-in manager does, it opens the first activity that the plug-in's
 * manifest declares (or -Dstart.activity) through DLPluginManager with the caller's extras
 * (-Dstart.extras, as in the app's StartApp), runs each screen that the plug-in's DLIntents start
 * and hands each result back to the screen that asked for it, while the clock runs; then it prints
 * what the entry activity returned, the top screen's view tree, and saves it as a PNG.
 *
 * System properties: start.activity, start.extras ("key=value,key:int=5,key:bool=true"),
 * start.media (files and folders whose pictures, videos and music are put on the device and in its
 * media store), start.taps (a user's taps, one a second: "id_name" taps that view of the top screen
 * or of its dialog, "id_name:N" the N-th shown item of that list or grid; an empty entry waits a
 * second), start.seconds (default 10, longer when the taps need it), start.png (default
 * target/start/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartPlugin {

    /** A running screen and the request code of its caller. */
    static class Screen {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    /** The host's screen at the bottom, then the plug-in's screens, the top one first. */
    private final Deque<Screen> screens = new ArrayDeque<Screen>();
    /** The plug-in's screen that was last on top. */
    Activity last;
    /** What the entry activity handed back to the host, once it finished. */
    Integer resultCode;
    Intent result;

    @Test
    public void start() throws Exception {
        MediaStoreHost store = boot();
        for (String path : System.getProperty("start.media", "").split(",")) {
            if (!path.trim().isEmpty()) {
                store.scan(new File(path.trim()).getCanonicalFile());
            }
        }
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
        open(System.getProperty("start.activity"), extras);
        String[] taps = System.getProperty("start.taps", "").split(",", -1);
        long seconds = Math.max(Long.parseLong(System.getProperty("start.seconds", "10")), taps.length + 2);
        for (int second = 0; second < seconds; second++) {
            run(1000);
            if (second < taps.length) {
                tap(taps[second].trim());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (last == null) {
            throw new IllegalStateException("no screen opened");
        }
        System.out.println("screen: " + last.getClass().getName() + (last.isFinishing() ? " (finished)" : ""));
        View decor = last.getWindow().getDecorView();
        dump(decor, "");
        File png = new File(System.getProperty("start.png", "target/start/screen.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // a device draws each frame: the first starts the pictures' fade-ins, which end by the one saved
        decor.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /**
     * The host's process and the device: the app's Application with the app's resources, which
     * the app's utilities in the plug-in read (the resource apk that the app jar's test_config
     * names; the plug-in's own config comes first, as its classes do), Glide's view tag as the
     * app's InitService sets it, a back camera, and the media store, returned for files to be put
     * in.
     */
    MediaStoreHost boot() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        Enumeration<URL> configs = StartPlugin.class.getClassLoader().getResources("com/android/tools/test_config.properties");
        configs.nextElement();
        Properties config = new Properties();
        try (InputStream in = configs.nextElement().openStream()) {
            config.load(in);
        }
        AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(config.getProperty("android_resource_apk"));
        final Resources hostResources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        LoochaApplication.instance = new Application() {
            {
                attachBaseContext(app);
            }

            @Override
            public Resources getResources() {
                return hostResources;
            }
        };
        try {
            ViewTarget.setTagId(com.teltano.loochadroid.campuscloud.R.id.id_glide_tag);
        } catch (IllegalArgumentException e) {
            // set by an earlier boot in this JVM
        }
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_HIGH,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        FeatureInfo camera = new FeatureInfo();
        camera.name = PackageManager.FEATURE_CAMERA;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(camera);
        return Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
    }

    /**
     * Opens the plug-in from a host screen as the app's plug-in manager does: the first activity
     * that the plug-in's manifest declares (or the one named), through DLPluginManager, for a
     * result, with the caller's extras.
     */
    void open(String activity, Bundle extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (activity == null || activity.isEmpty()) {
            activity = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities[0].name;
        }
        DLIntent intent = new DLIntent(app.getPackageName(), activity);
        intent.putExtras(extras);
        Screen host = new Screen();
        host.controller = Robolectric.buildActivity(Activity.class).setup();
        screens.push(host);
        System.out.println("opening: " + activity + " " + extras);
        DLPluginManager.getInstance(app).startPluginActivityForResult(host.controller.get(), intent, 1);
    }

    /**
     * Lets the program run: the clock goes on with the real one (the plug-in's background tasks,
     * loaders and timers keep pace), each screen started is started in turn and each finished one
     * closed.
     */
    void run(long millis) throws Exception {
        for (long time = 0; time < millis; time += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            ShadowActivity.IntentForResult next;
            // the activities started since, as any activity's shadow reads them
            while ((next = shadowOf(screens.getLast().controller.get()).getNextStartedActivityForResult()) != null) {
                System.out.println("started: " + next.intent + (next.requestCode >= 0 ? " for " + next.requestCode : ""));
                if (next.intent.getComponent() == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) {
                    // the device's camera app: it writes its picture to the given uri and hands back RESULT_OK
                    Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                    shot.eraseColor(0xFF5B8DB8);
                    try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(next.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                        shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    shadowOf(screens.peek().controller.get()).callOnActivityResult(next.requestCode, Activity.RESULT_OK, new Intent());
                    continue;
                }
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
        caller.controller.pause();
        Screen screen = new Screen();
        screen.requestCode = requestCode;
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        screen.controller = Robolectric.buildActivity(cls, intent).setup();
        caller.controller.stop();
        screens.push(screen);
        return screen.controller.get();
    }

    /**
     * Closes the finishing top screen and hands its result to its caller, which comes back unless it
     * finished too; the host prints the result that the entry activity gives it.
     */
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
        if (screens.size() == 1) {
            resultCode = shadow.getResultCode();
            result = shadow.getResultIntent();
            System.out.println("result: " + (resultCode == Activity.RESULT_OK ? "RESULT_OK" : resultCode));
            Bundle extras = result != null ? result.getExtras() : null;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    System.out.println("  " + key + " = " + extras.get(key));
                }
            }
        } else {
            last = caller.controller.get();
        }
    }

    /**
     * A user's tap on a view of the top screen (of its dialog, when one shows), or on an item of its
     * list or grid: a finger down and up at the middle of what is on the screen there. Whether it
     * was there to tap.
     */
    boolean tap(String spec) {
        if (spec.isEmpty() || screens.size() < 2) {
            return false;
        }
        Activity activity = screens.peek().controller.get();
        String name = spec.contains(":") ? spec.substring(0, spec.indexOf(':')) : spec;
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            id = activity.getResources().getIdentifier(name, "id", "android");
        }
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
            return false;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        return true;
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

    /**
     * The device's media store: one row per picture, video and music file found under
     * start.media, kept by kind (content://media/external/images|video|audio/media[/id]); it
     * answers the queries of the plug-in's browsers, and the camera's inserts.
     */
    public static class MediaStoreHost extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, _display_name TEXT, title TEXT,"
                    + " mime_type TEXT, _size INTEGER, date_added INTEGER, width INTEGER, height INTEGER, duration INTEGER)");
            return true;
        }

        /**
         * Puts the pictures, videos and music of a file or folder on the device's storage, at the
         * same path under it, and lists them.
         */
        void scan(File file) throws IOException {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    scan(child);
                }
                return;
            }
            String mime = URLConnection.guessContentTypeFromName(file.getName());
            String kind = mime == null ? null : mime.startsWith("image/") ? "images" : mime.startsWith("video/") ? "video" : mime.startsWith("audio/") ? "audio" : null;
            if (kind != null && file.isFile()) {
                File copy = new File(Environment.getExternalStorageDirectory(), file.getPath());
                copy.getParentFile().mkdirs();
                Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                ContentValues row = new ContentValues();
                row.put("_data", copy.getPath());
                row.put("_display_name", copy.getName());
                row.put("mime_type", mime);
                row.put("_size", copy.length());
                row.put("date_added", file.lastModified() / 1000);
                insert(Uri.parse("content://media/external/" + kind + "/media"), row);
            }
        }

        /** The where clause of a media uri: its kind, its id when it names one, and the caller's selection. */
        private static String where(Uri uri, String selection) {
            return "kind = ?" + (uri.getPathSegments().size() > 3 ? " AND _id = ?" : "") + (selection != null ? " AND (" + selection + ")" : "");
        }

        private static String[] args(Uri uri, String[] selectionArgs) {
            int n = selectionArgs != null ? selectionArgs.length : 0;
            boolean id = uri.getPathSegments().size() > 3;
            String[] args = new String[(id ? 2 : 1) + n];
            args[0] = uri.getPathSegments().get(1);
            if (id) {
                args[1] = uri.getLastPathSegment();
            }
            for (int i = 0; i < n; i++) {
                args[args.length - n + i] = selectionArgs[i];
            }
            return args;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!"media".equals(uri.getPathSegments().get(2))) {
                // no thumbnails are kept: a picture is read whole
                return new MatrixCursor(projection != null ? projection : new String[]{"_data"});
            }
            return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put("kind", uri.getPathSegments().get(1));
            if (!values.containsKey("_data")) {
                // a new picture's file, which the camera writes (a device's store names one for each row it makes)
                File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_" + System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                values.put("_data", file.getPath());
                values.put("mime_type", "image/jpeg");
            }
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(Uri uri) {
            try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!c.moveToFirst() || c.getString(0) == null) {
                    throw new FileNotFoundException(uri.toString());
                }
                return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete("files", where(uri, selection), args(uri, selectionArgs));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
        }
    }
}
