package com.teltano.loochadroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start command (see the README): Robolectric is the host. It boots the Application that the
 * manifest names, launches the launcher activity (or the activity given by -Dstart.activity with
 * the extras of -Dstart.extras, as a notification or deep link would), runs the services and
 * activities the program starts while its clock goes on, then prints the resumed screen's view
 * tree and saves it as a PNG.
 *
 * System properties: start.app (Application class, default from the manifest), start.launcher
 * (default: the manifest's MAIN/LAUNCHER activity), start.activity, start.extras
 * ("key=value,key:int=5,key:bool=true"), start.server (the server's address, default the app's
 * settings: http://127.0.0.1:8080) and start.push (its push port, default 5222), see moveServer,
 * start.steps (a file of what a user does, see runSteps), start.media (files and folders whose
 * pictures, videos and music are put on the device's storage and in its media store, comma-separated),
 * start.seconds (clock to run, default 10), start.png (default target/start/screen.png), start.firstrun (true: the launcher opens as on a fresh install;
 * by default the app has been opened once before, so its first-run guide has been seen).
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi", shadows = {StartApp.DevicePlaces.class, StartApp.DeviceMicrophone.class, StartApp.DeviceDecoder.class, StartApp.DeviceDisplay.class, StartApp.DeviceToast.class})
public class StartApp {

    /**
     * Picks the flavour's Application class from -Dstart.app. Robolectric takes its defaults from
     * a GlobalConfigProvider (buildGlobalConfig() is no longer asked), so the runner binds one.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass, defaultInjector().bind(GlobalConfigProvider.class, Runner::startConfig).build());
        }

        private static Config startConfig() {
            String app = System.getProperty("start.app");
            if (app == null || app.isEmpty()) {
                return new Config.Builder().build();
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Application> cls = (Class<? extends Application>) Class.forName(app);
                try {
                    // a flavour's test application (Test + its name), as Robolectric takes the manifest's
                    cls = (Class<? extends Application>) Class.forName(cls.getPackage().getName() + ".Test" + cls.getSimpleName());
                } catch (ClassNotFoundException e) {
                    // none: the flavour's own
                }
                return new Config.Builder().setApplication(cls).build();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("start.app: no class " + app, e);
            }
        }
    }

    @Test
    public void start() throws Exception {
        // Frames follow the program's clock, as a device's display does: by default each frame
        // moves the clock on by itself, so a screen with an endless animation (the college
        // guide's waving button) never lets the looper go idle.
        ShadowChoreographer.setPaused(true);
        // the device's clock reads the real time, for the framework's classes (which read the looper's) as for the program's own
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(StartApp::medium);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        if (app.getApplicationInfo().nativeLibraryDir == null) {
            // Robolectric gives the package no native library folder; a device's is lib/ beside files/.
            app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir().getParentFile(), "lib").getPath();
        }
        // A device's network has a type name; Robolectric's default (connected, mobile) has none.
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "MOBILE");
        System.out.println("server: " + com.teltano.loochadroid.http.UrlConstant.ServerType.WebServer.getCookie() + " (updates "
                + com.teltano.loochadroid.LoochaCookie.getImServerHost() + ", push port " + com.teltano.loochadroid.LoochaCookie.getXmppServerPort() + ")");
        // a device's storage is mounted: the editors' picture buttons and the pickers write and read there
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // a phone's codecs hold an H.264 encoder (the live push's), and its cameras record video at a camcorder profile
        android.media.MediaFormat avc = android.media.MediaFormat.createVideoFormat(android.media.MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("device.avc.encoder").setIsEncoder(true).setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                        .newBuilder().setMediaFormat(avc).setIsEncoder(true).setColorFormats(new int[] {
                                android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build()).build());
        for (int camera = 0; camera < 2; camera++) {
            for (int quality : new int[] {android.media.CamcorderProfile.QUALITY_LOW, android.media.CamcorderProfile.QUALITY_HIGH,
                    android.media.CamcorderProfile.QUALITY_480P, android.media.CamcorderProfile.QUALITY_720P}) {
                org.robolectric.shadows.ShadowCamcorderProfile.addProfile(camera, quality, org.robolectric.shadows.ShadowCamcorderProfile.createProfile(
                        30, quality, android.media.MediaRecorder.OutputFormat.MPEG_4, android.media.MediaRecorder.VideoEncoder.H264,
                        2000000, 30, 720, 480, android.media.MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
            }
        }
        // and it lists its features, the cameras' flash among them, and has each that is asked for (hasSystemFeature)
        for (String feature : new String[] {android.content.pm.PackageManager.FEATURE_CAMERA, android.content.pm.PackageManager.FEATURE_CAMERA_FLASH}) {
            android.content.pm.FeatureInfo info = new android.content.pm.FeatureInfo();
            info.name = feature;
            shadowOf(app.getPackageManager()).addSystemAvailableFeature(info);
            shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        String place = System.getProperty("start.location", "");
        if (!place.isEmpty()) {
            // the device's own fix (LAT,LNG), which the location stand-in reads from its location manager
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(place.split(",")[0]));
            fix.setLongitude(Double.parseDouble(place.split(",")[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        String media = System.getProperty("start.media", "");
        // the device's media store, where the app saves pictures too
        MediaStoreHost store = Robolectric.buildContentProvider(MediaStoreHost.class).create("media").get();
        if (!media.isEmpty()) {
            // pictures, videos and music on the device's storage (at the same path under it), listed in its media store
            for (String path : media.split(",")) {
                // a path from the run's folder (001_com), or from the project's root
                File file = new File(path.trim());
                store.scan((file.exists() ? file : new File("..", path.trim())).getCanonicalFile());
            }
        }
        Intent first = firstIntent(app);
        ShadowApplication shadowApp = shadowOf(app);
        String asked = System.getProperty("start.activity");
        if (!Boolean.getBoolean("start.firstrun") && (asked == null || asked.isEmpty())) {
            // A returning user: the app was opened once before (its first run shows the guide,
            // which marks itself seen), then closed.
            Activity earlier = launch(new Intent(first));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            earlier.finish();
            for (ActivityController<? extends Activity> screen : screens) {
                // as on a device, it goes: no longer resumed, it takes no toast of the program's
                if (!screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                }
            }
            screens.clear();
            shadowApp.clearNextStartedActivities();
            System.out.println("first run: " + earlier.getClass().getName() + "; opening the app again");
        }
        System.out.println("opening: " + first);
        current = launch(first);
        goOn(app, Long.parseLong(System.getProperty("start.seconds", "10")) * 1000);
        String steps = System.getProperty("start.steps");
        if (steps != null && !steps.isEmpty()) {
            runSteps(app, new File(steps));
        }
        show(new File(System.getProperty("start.png", "target/start/screen.png")));
    }

    /**
     * The device's geocoder (Robolectric's own knows no place): the places of a campus around the
     * fix of -Dstart.location (or around the point asked), found by position or by a word of their name.
     */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class DevicePlaces {
        private static final String[] NAMES = {"North Gate", "Library", "Teaching Building", "Sports Ground", "Canteen"};

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        private static List<android.location.Address> places(double latitude, double longitude, String word, int most) {
            String place = System.getProperty("start.location", "");
            if (!place.isEmpty()) {
                latitude = Double.parseDouble(place.split(",")[0]);
                longitude = Double.parseDouble(place.split(",")[1]);
            }
            List<android.location.Address> found = new java.util.ArrayList<>();
            for (int i = 0; i < NAMES.length && found.size() < most; i++) {
                if (word == null || NAMES[i].toLowerCase().contains(word.trim().toLowerCase())) {
                    android.location.Address address = new android.location.Address(java.util.Locale.getDefault());
                    address.setFeatureName(NAMES[i]);
                    address.setAddressLine(0, NAMES[i] + ", University Road " + (i + 1));
                    // a few hundred metres apart
                    address.setLatitude(latitude + 0.002 * i);
                    address.setLongitude(longitude - 0.002 * i);
                    found.add(address);
                }
            }
            return found;
        }

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int most) {
            return places(latitude, longitude, null, most);
        }

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocationName(String name, int most, double south, double west, double north, double east) {
            return places(0, 0, name, most);
        }
    }

    /** The words of each toast as it was shown (the program shows one toast again with new words). */
    private static final List<String> toastWords = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    /** The device's toasts: each one's words are read as it shows, not when the run prints them. */
    @org.robolectric.annotation.Implements(android.widget.Toast.class)
    public static class DeviceToast extends org.robolectric.shadows.ShadowToast {
        @org.robolectric.annotation.RealObject
        private android.widget.Toast shown;

        @Override
        @org.robolectric.annotation.Implementation
        protected void show() {
            View view = shown.getView();
            toastWords.add(view instanceof TextView || view == null ? String.valueOf((Object) ReflectionHelpers.getField(this, "text")) : texts(view));
            super.show();
        }
    }

    /**
     * The device's microphone (Robolectric's recorder writes nothing): an AMR recording holds what it
     * heard, a 12.2 kbit/s AMR-NB frame for each 20 ms that it ran, written when it stops.
     */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class DeviceMicrophone extends org.robolectric.shadows.ShadowMediaRecorder {
        private long started;

        @Override
        @org.robolectric.annotation.Implementation
        protected void start() {
            super.start();
            started = System.currentTimeMillis();
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void stop() {
            super.stop();
            if (getOutputFormat() == android.media.MediaRecorder.OutputFormat.MPEG_4 && getVideoSource() >= 0) {
                // the camcorder's take: an MP4's file type box, then its media data, 30 frames of 8 kB a second
                try (java.io.DataOutputStream out = new java.io.DataOutputStream(new FileOutputStream(getOutputPath()))) {
                    out.writeInt(24);
                    out.writeBytes("ftypisom");
                    out.writeInt(0x200);
                    out.writeBytes("isomavc1");
                    long frames = Math.max(1, (System.currentTimeMillis() - started) * 30 / 1000);
                    out.writeInt((int) (8 + frames * 8192));
                    out.writeBytes("mdat");
                    out.write(new byte[(int) (frames * 8192)]);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                // what the device's decoder reads of the take: its size, its length and a frame (the camera's view) at each half
                long millis = Math.max(1, System.currentTimeMillis() - started);
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(getVideoWidth()));
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(getVideoHeight()));
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
                android.graphics.Bitmap view = android.graphics.Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                view.eraseColor(0xFF5B8DB8);
                for (long at = 0; at <= millis * 1000; at += millis * 500) {
                    org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(getOutputPath(), at, view);
                }
            }
            if (getOutputFormat() != android.media.MediaRecorder.OutputFormat.AMR_NB) {
                return;
            }
            try (OutputStream out = new FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes());
                for (long frame = 0; frame < (System.currentTimeMillis() - started) / 20; frame++) {
                    // a frame's head (mode 7, quality good), then its 244 bits of speech
                    byte[] speech = new byte[32];
                    speech[0] = 0x3C;
                    java.util.Arrays.fill(speech, 1, 32, (byte) (frame * 37));
                    out.write(speech);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The device's player plays what it is given (Robolectric's knows no medium's length): an AMR recording
     * (DeviceMicrophone's) as long as its 20-ms frames, any other medium a minute, whose first frame a started player draws at once (as soon as it runs: an event at 0 would come before the start).
     */
    public static org.robolectric.shadows.ShadowMediaPlayer.MediaInfo medium(org.robolectric.shadows.util.DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        // a file, or an address that the player streams
        try (java.io.InputStream in = path.contains("://") ? new java.net.URL(path).openStream() : new java.io.FileInputStream(path)) {
            if (new String(in.readNBytes(6)).equals("#!AMR\n")) {
                return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) in.transferTo(OutputStream.nullOutputStream()) / 32 * 20, 0);
            }
        } catch (java.io.IOException e) {
            // no such medium
        }
        org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        return info;
    }

    /**
     * The device's display composes a TextureView (Robolectric's draws none, so it never makes one's
     * surface): once attached, the view gets its SurfaceTexture at its first frame, and its listener hears it.
     */
    @org.robolectric.annotation.Implements(android.view.TextureView.class)
    public static class DeviceDisplay extends org.robolectric.shadows.ShadowTextureView {
        @org.robolectric.annotation.Implementation
        protected void onAttachedToWindow() {
            android.view.TextureView view = (android.view.TextureView) realView;
            org.robolectric.util.reflector.Reflector.reflector(TextureViewReflector.class, view).onAttachedToWindow();
            view.post(() -> {
                if (view.isAttachedToWindow() && view.getSurfaceTexture() == null) {
                    android.graphics.SurfaceTexture surface = new android.graphics.SurfaceTexture(false);
                    ReflectionHelpers.setField(view, "mSurface", surface);
                    if (view.getSurfaceTextureListener() != null) {
                        view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                    }
                }
            });
        }

        @org.robolectric.util.reflector.ForType(android.view.TextureView.class)
        interface TextureViewReflector {
            @org.robolectric.util.reflector.Direct
            void onAttachedToWindow();
        }
    }

    /** The device's video decoder: a scaled frame is the frame at that time, scaled (Robolectric's retriever scales none). */
    @org.robolectric.annotation.Implements(android.media.MediaMetadataRetriever.class)
    public static class DeviceDecoder extends org.robolectric.shadows.ShadowMediaMetadataRetriever {
        @org.robolectric.annotation.Implementation
        protected android.graphics.Bitmap getScaledFrameAtTime(long time, int option, int width, int height, android.media.MediaMetadataRetriever.BitmapParams params) {
            android.graphics.Bitmap frame = getFrameAtTime(time, option);
            float scale = frame == null ? 0 : Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            return frame == null ? null : android.graphics.Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
        }
    }

    /** The screens started and not finished, the one in front (current) last. */
    private static final List<ActivityController<? extends Activity>> screens = new java.util.ArrayList<>();
    private static Activity current;
    /** The intent each screen was started by, as the program sent it (an implicit one unresolved): its result goes back by it. */
    private static final java.util.Map<Activity, Intent> startedBy = new java.util.HashMap<>();

    /**
     * The program goes on by itself for the given time: its timers, due alarms and due jobs run, and
     * each service or activity it starts is started in turn, as the system would.
     */
    private static void goOn(Application app, long millis) throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        for (long step = 0; step < millis / 100; step++) {
            // the clock goes as a device's, so what the program's threads do (its requests) keeps pace
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, System.currentTimeMillis() - android.os.SystemClock.uptimeMillis())));
            // the screen is drawn as a device draws its frames, which runs the views' animations
            View decor = current.getWindow().getDecorView();
            Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
            if (attachInfo != null) {
                ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
                // and lays out what changed since (a list whose row went) before it draws, as a device's frame does
                ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "doTraversal");
            }
            decor.draw(new Canvas(frame(decor)));
            Intent service;
            while ((service = shadowApp.getNextStartedService()) != null) {
                runService(app, service);
            }
            // due alarms go off and due jobs run, as the device's alarm manager and job scheduler run them
            android.app.AlarmManager alarms = (android.app.AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                boolean wall = alarm.type == android.app.AlarmManager.RTC || alarm.type == android.app.AlarmManager.RTC_WAKEUP;
                if (alarm.triggerAtTime <= (wall ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime())) {
                    System.out.println("alarm: " + (alarm.operation != null ? shadowOf(alarm.operation).getSavedIntent() : alarm.onAlarmListener));
                    shadowOf(alarms).fireAlarm(alarm);
                }
            }
            android.app.job.JobScheduler scheduler = app.getSystemService(android.app.job.JobScheduler.class);
            for (android.app.job.JobInfo job : scheduler.getAllPendingJobs()) {
                // a job is due at the start of its window: a periodic one's each period, from the period less its flex on
                long now = android.os.SystemClock.elapsedRealtime();
                Long due = jobsDue.putIfAbsent(job.getId(), now + (job.isPeriodic() ? job.getIntervalMillis() - job.getFlexMillis() : job.getMinLatencyMillis()));
                if (due != null && due <= now) {
                    if (job.isPeriodic()) {
                        jobsDue.put(job.getId(), due + job.getIntervalMillis());
                    } else {
                        jobsDue.remove(job.getId());
                        scheduler.cancel(job.getId());
                    }
                    runJob(job);
                }
            }
            for (; toastsShown < toastWords.size(); toastsShown++) {
                // each toast with the text it had when shown
                System.out.println("toast: " + toastWords.get(toastsShown));
            }
            Intent next;
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                System.out.println("started: " + next);
                current = launch(next);
            }
            while (current.isFinishing() && screens.size() > 1) {
                // a finished screen uncovers the one under it, which gets its result
                Activity done = screens.remove(screens.size() - 1).pause().stop().destroy().get();
                // screens under it that finished meanwhile close too: the one really under is uncovered
                while (screens.size() > 1 && screens.get(screens.size() - 1).get().isFinishing()) {
                    ActivityController<? extends Activity> gone = screens.remove(screens.size() - 1);
                    if (!gone.get().isDestroyed()) {
                        gone.pause().stop().destroy();
                    }
                }
                current = screens.get(screens.size() - 1).get();
                shadowOf(current).receiveResult(startedBy.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                screens.get(screens.size() - 1).restart().resume();
                System.out.println("back to: " + current.getClass().getName());
            }
            // the system lists the app's own task, the screen in front on top
            android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
            task.baseActivity = screens.isEmpty() ? current.getComponentName() : screens.get(0).get().getComponentName();
            task.topActivity = current.getComponentName();
            task.numActivities = Math.max(1, screens.size());
            for (int i = 0; i < screens.size(); i++) {
                // only the screen at the task's bottom is its root
                shadowOf(screens.get(i).get()).setIsTaskRoot(i == 0);
            }
            shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
        }
    }

    /**
     * What a user does, one step a line of the file, as the lines come (a user can append them
     * while the program runs): "text id/NAME WORDS" types into a view, "click id/NAME" taps it ("click text/WORDS" the
     * view on top that shows the words, a list's row among them), "hold id/NAME" (or text/WORDS) presses it long,
     * "hold id/NAME SECONDS" presses the view that long, "row id/LIST N" taps the list's N-th row, "back" presses back (in the window in front), "open CLASS KEY=VALUE,..." opens that screen as a link would, "wait SECONDS" lets the program go on, "show" prints the screen and
     * saves its PNG (target/start/step-N.png), "end" stops. Between lines the program goes on.
     */
    private static void runSteps(Application app, File file) throws Exception {
        int done = 0;
        int shown = 0;
        while (true) {
            List<String> lines = file.exists() ? java.nio.file.Files.readAllLines(file.toPath()) : List.of();
            if (done >= lines.size()) {
                goOn(app, 500);
                continue;
            }
            String line = lines.get(done++).trim();
            System.out.println("step: " + line);
            String[] words = line.split("\\s+", 3);
            View view = words.length > 1 && words[1].startsWith("id/") ? find(words[1].substring(3))
                    : words.length > 1 && words[1].startsWith("text/") ? findText(line.substring(line.indexOf("text/") + 5)) : null;
            if (words[0].equals("end")) {
                return;
            } else if (words[0].equals("show")) {
                show(new File("target/start/step-" + (++shown) + ".png"));
            } else if (words[0].equals("wait")) {
                goOn(app, (long) (Double.parseDouble(words[1]) * 1000));
            } else if (words[0].equals("back")) {
                // the window in front takes the key: a dialog over the screen closes, not the screen
                List<View> over = windowsOver(current.getWindow().getDecorView());
                if (over.isEmpty()) {
                    current.onBackPressed();
                } else {
                    View front = over.get(over.size() - 1);
                    front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    front.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                }
            } else if (words[0].equals("open")) {
                // "open CLASS KEY=VALUE,...": the screen that a link or a notification opens, over the current one
                current.startActivity(putExtras(new Intent().setClassName(app, words[1]), words.length > 2 ? words[2] : ""));
            } else if (words[0].equals("script")) {
                // "script NAME METHOD WORDS": the shown page's script calls a method (one marked for pages) of what the app
                // gave the page under NAME, as a page's button would; Robolectric's WebView runs no script of its own
                String[] call = words[2].split("\\s+", 2);
                Object given = null;
                for (View root : seen()) {
                    android.webkit.WebView page = given == null ? webViewIn(root) : null;
                    given = page != null ? shadowOf(page).getJavascriptInterface(words[1]) : given;
                }
                java.lang.reflect.Method method = null;
                for (java.lang.reflect.Method named : given != null ? given.getClass().getMethods() : new java.lang.reflect.Method[0]) {
                    // the method of that name that takes the words, or none when no words are given
                    if (named.getName().equals(call[0]) && named.getParameterCount() <= 1
                            && (method == null || named.getParameterCount() == (call.length > 1 ? 1 : 0))) {
                        method = named;
                    }
                }
                if (given == null) {
                    System.out.println("no web page shown with " + words[1] + ": " + call[0] + " not called");
                } else if (method != null && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                    method.setAccessible(true);
                    if (method.getParameterCount() == 0) {
                        method.invoke(given);
                    } else {
                        method.invoke(given, call.length > 1 ? call[1] : "");
                    }
                } else {
                    System.out.println(call[0] + " is not given to the page: not called");
                }
            } else if (view == null) {
                System.out.println("no view " + (words.length > 1 ? words[1] : "") + " on " + current.getClass().getName());
            } else if (words[0].equals("text")) {
                ((TextView) view).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("hold") && words.length > 2 && words[1].startsWith("id/")) {
                // "hold id/NAME SECONDS": a finger presses the view's middle, stays while the program goes on, then lifts
                int[] at = new int[2];
                view.getLocationInWindow(at);
                touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, android.view.MotionEvent.ACTION_DOWN);
                goOn(app, (long) (Double.parseDouble(words[2]) * 1000));
                touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, android.view.MotionEvent.ACTION_UP);
            } else if (words[0].equals("click") && coverOf(view) != null) {
                // a finger lands on the page drawn over the view (a picker's page), not on the view
                View cover = coverOf(view);
                System.out.println(words[1] + " is under " + cover.getClass().getSimpleName() + ": not tapped");
                if (cover == cover.getRootView()) {
                    // the window in front takes the touch where it lands (a dialog that closes on a touch outside closes)
                    int[] at = new int[2];
                    view.getLocationOnScreen(at);
                    View root = view.getRootView();
                    press(cover, at[0] + view.getWidth() / 2f - (root.getWidth() - cover.getWidth()) / 2f,
                            at[1] + view.getHeight() / 2f - (root.getHeight() - cover.getHeight()) / 2f);
                }
            } else if (words[0].equals("click") && (view.getParent() instanceof AdapterView || !tap(view))) {
                // words that take no taps pass the tap on to the view around them that does, as a touch does: a
                // list's row takes it when it listens itself, else the list as its item
                View at = view;
                while (!at.hasOnClickListeners() && !at.isClickable() && at.getParent() instanceof View && !(at.getParent() instanceof AdapterView)) {
                    at = (View) at.getParent();
                }
                // a view that is clickable with no listener handles the tap itself (a tab strip's tab); a disabled one
                // takes the tap and does nothing, as on a device
                if (!at.isEnabled() && (at.hasOnClickListeners() || at.isClickable())) {
                    System.out.println(words[1] + " is disabled: not tapped");
                } else if (at.hasOnClickListeners() || at.isClickable()) {
                    at.performClick();
                } else if (at.getParent() instanceof AdapterView && ((AdapterView<?>) at.getParent()).getOnItemClickListener() != null) {
                    // (a list with no row listener leaves the tap to what its row holds: the finger below)
                    AdapterView<?> list = (AdapterView<?>) at.getParent();
                    int n = list.getPositionForView(at);
                    list.performItemClick(at, n, list.getItemIdAtPosition(n));
                } else {
                    // a view that takes touches alone (no click): a finger's press and release at its middle, landing on
                    // its window, which hands it to the view there or the one around it that takes touches (a tab)
                    int[] at2 = new int[2];
                    view.getLocationInWindow(at2);
                    press(view.getRootView(), at2[0] + view.getWidth() / 2f, at2[1] + view.getHeight() / 2f);
                }
            } else if (words[0].equals("hold")) {
                // "hold id/NAME" or "hold text/WORDS": a long press on the view, or on the view around it that takes one
                // (a list's row: the list's item long press)
                View at = view;
                while (!at.isLongClickable() && at.getParent() instanceof View && !(at.getParent() instanceof AdapterView)) {
                    at = (View) at.getParent();
                }
                if (at.isLongClickable()) {
                    at.performLongClick();
                } else if (at.getParent() instanceof AdapterView && ((AdapterView<?>) at.getParent()).getOnItemLongClickListener() != null) {
                    AdapterView<?> list = (AdapterView<?>) at.getParent();
                    int n = list.getPositionForView(at);
                    list.getOnItemLongClickListener().onItemLongClick(list, at, n, list.getItemIdAtPosition(n));
                }
            } else if (words[0].equals("row")) {
                // "row id/LIST N": the list's N-th row, tapped (in a list that takes no row taps, the view of the row that takes it: a grid cell's picture)
                AdapterView<?> list = findList(view);
                int n = Integer.parseInt(words[2]);
                View row = list == null ? null : list.getChildAt(n - list.getFirstVisiblePosition());
                if (row == null) {
                    System.out.println("no row " + n + " in " + words[1]);
                } else if (!row.performClick() && !(list.getOnItemClickListener() == null && tap(row))) {
                    list.performItemClick(row, n, list.getItemIdAtPosition(n));
                }
            }
            goOn(app, 1000);
        }
    }

    private static int toastsShown;

    /** A finger's press and release on the view at the point. */
    private static void press(View view, float x, float y) {
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            touch(view, x, y, action);
        }
    }

    /** A finger's touch on the view at the point. */
    private static void touch(View view, float x, float y, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The texts a view shows. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts.length() > 0 ? " " : "").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString().trim();
    }

    /** A view that takes touches, drawn after the view's branch over the view's middle, or null. */
    private static View coverOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2, y = at[1] + view.getHeight() / 2;
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                View over = parent.getChildAt(i);
                over.getLocationInWindow(at);
                if (over.isShown() && over.isClickable() && x >= at[0] && x < at[0] + over.getWidth() && y >= at[1] && y < at[1] + over.getHeight()) {
                    return over;
                }
            }
        }
        // a window of the screen over the view's own, where show() draws it, takes the touch: a touch-modal one
        // (a dialog's) every touch, also outside its bounds, as on a device; one that is not (a popup's) those inside
        View root = view.getRootView();
        view.getLocationOnScreen(at);
        x = at[0] + view.getWidth() / 2;
        y = at[1] + view.getHeight() / 2;
        List<View> over = windowsOver(root);
        for (int i = over.size() - 1; i >= 0; i--) {
            View top = over.get(i);
            int left = (root.getWidth() - top.getWidth()) / 2, upper = (root.getHeight() - top.getHeight()) / 2;
            int flags = ((android.view.WindowManager.LayoutParams) top.getLayoutParams()).flags;
            boolean modal = (flags & (android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0;
            if ((flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                    && (modal || x >= left && x < left + top.getWidth() && y >= upper && y < upper + top.getHeight())) {
                return top;
            }
        }
        return null;
    }

    /**
     * The shown windows of the current screen (its dialogs, popups) over the given window (over its
     * own window all of them, one shown while it was made too; one made with the application's context,
     * a popup menu's, when shown after it), the one in front last.
     */
    private static List<View> windowsOver(View root) {
        List<View> over = new java.util.ArrayList<>();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        boolean own = root == current.getWindow().getDecorView();
        boolean after = false;
        for (String name : windows.getViewRootNames()) {
            View top = windows.getRootView(name);
            Activity of = opener(top.getContext());
            // the screen's own window lies under its dialogs, also one shown before the window was added
            if (top != root && top != current.getWindow().getDecorView() && top.isShown() && (of == current && (own || after) || of == null && after)) {
                over.add(top);
            }
            after |= top == root;
        }
        return over;
    }

    /** A tap on a view reaches it, or the first view inside it that takes taps. */
    private static boolean tap(View view) {
        // a control that takes taps by itself (a radio button checks; one made unclickable leaves them to its row)
        if (view.hasOnClickListeners() || view instanceof android.widget.CompoundButton && view.isClickable()) {
            // a disabled one takes the tap and does nothing, as on a device
            if (view.isEnabled()) {
                view.performClick();
            }
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && tap(child)) {
                return true;
            }
        }
        return false;
    }

    private static Bitmap frame;

    private static Bitmap frame(View decor) {
        if (frame == null || frame.getWidth() != Math.max(1, decor.getWidth()) || frame.getHeight() != Math.max(1, decor.getHeight())) {
            frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        }
        return frame;
    }

    private static AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The windows that the user sees: the current screen's own and those over it, the one in front first. */
    private static List<View> seen() {
        List<View> roots = windowsOver(current.getWindow().getDecorView());
        roots.add(0, current.getWindow().getDecorView());
        java.util.Collections.reverse(roots);
        return roots;
    }

    /** The shown view of the current screen (or its dialog) with the id of that name. */
    private static View find(String name) {
        // "NAME@N": the N-th shown view with the id (a page's rows that each hold it), else the first
        skip = name.contains("@") ? Integer.parseInt(name.substring(name.indexOf('@') + 1)) - 1 : 0;
        int id = current.getResources().getIdentifier(name.replaceAll("@.*", ""), "id", current.getPackageName());
        for (View root : seen()) {
            View view = id == 0 ? null : findShown(root, id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** The first web view in the view's branch. */
    private static android.webkit.WebView webViewIn(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof android.webkit.WebView ? (android.webkit.WebView) view : null;
    }

    /** The shown views with the id that find passes over before the one it gives. */
    private static int skip;

    /** The first shown view with the id in the view's branch (a page may hold the id twice, one hidden). */
    private static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown() && skip-- == 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findShown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The shown view of the current screen (or its dialog), the one on top, that shows the words
     * (or a file path that ends in them).
     */
    private static View findText(String words) {
        for (View root : seen()) {
            View found = findText(root, words);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View findText(View view, String words) {
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = findText(((ViewGroup) view).getChildAt(i), words);
            if (found != null) {
                return found;
            }
        }
        String text = view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
        // a file's row also by the file's name; a text that changes as it is shown (a rolling number) by a pattern
        return text != null && (text.equals(words) || text.endsWith("/" + words) || matches(text, words)) ? view : null;
    }

    private static boolean matches(String text, String pattern) {
        try {
            return text.matches(pattern);
        } catch (java.util.regex.PatternSyntaxException e) {
            return false;
        }
    }

    private static void show(File png) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + current.getClass().getName()
                + (current.isFinishing() ? " (finishing)" : ""));
        View decor = current.getWindow().getDecorView();
        if (decor.getViewRootImpl() != null) {
            ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "doTraversal");
        }
        dump(decor, "");
        png = png.getAbsoluteFile();
        png.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // the windows shown over the screen (a dialog, a popup, a toast, a floating view): their views too, each drawn where
        // its gravity and offsets place it (a floating player at its corner), in the middle of the screen when it gives none
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        boolean over = false;
        for (String name : windows.getViewRootNames()) {
            View top = windows.getRootView(name);
            // a closed screen's windows went with it, as a device removes them
            Activity of = opener(top.getContext());
            if ((over || top != decor && of == current) && top.isShown() && (of == null || !of.isDestroyed())) {
                System.out.println("dialog:");
                dump(top, "");
                canvas.save();
                android.view.WindowManager.LayoutParams place = (android.view.WindowManager.LayoutParams) top.getLayoutParams();
                android.graphics.Rect at = new android.graphics.Rect();
                android.view.Gravity.apply(place.gravity == 0 ? android.view.Gravity.CENTER : place.gravity, top.getWidth(), top.getHeight(),
                        new android.graphics.Rect(0, 0, decor.getWidth(), decor.getHeight()), place.gravity == 0 ? 0 : place.x, place.gravity == 0 ? 0 : place.y, at);
                canvas.translate(at.left, at.top);
                top.draw(canvas);
                canvas.restore();
            }
            over |= top == decor;
        }
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** The activity a window's context is of (a dialog's is the screen that shows it), or null. */
    private static Activity opener(Context context) {
        while (!(context instanceof Activity) && context instanceof android.content.ContextWrapper) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static Intent firstIntent(Application app) throws Exception {
        String activity = System.getProperty("start.activity");
        if (activity == null || activity.isEmpty()) {
            activity = System.getProperty("start.launcher");
        }
        Intent intent;
        if (activity != null && !activity.isEmpty()) {
            intent = new Intent().setClassName(app, activity);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no MAIN/LAUNCHER activity");
            }
            intent.setClassName(app, found.get(0).activityInfo.name);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return putExtras(intent, System.getProperty("start.extras", ""));
    }

    /** Puts the extras "KEY=VALUE,KEY:int=N,..." (typed by :int, :long, :bool) in the intent. */
    private static Intent putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":long")) {
                intent.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Intent started = intent;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                // a device that has no such activity refuses the intent, and the program goes on
                System.out.println("no activity for " + intent);
                return current;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            // the screen gets a resolved copy: the program's own intent stays as it was sent
            intent = new Intent(intent).setComponent(component);
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        // as a device does in the app's one task: the screen already open takes the intent when its manifest's launch
        // mode (singleTask, singleInstance) or the intent's CLEAR_TOP reach it anywhere, or singleTop (or SINGLE_TOP)
        // finds it in front; the screens above it close
        int mode = android.content.pm.ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException undeclared) {
            // a screen that the manifest does not declare (the college launcher, opened by its class) is a standard one
        }
        int flags = intent.getFlags();
        int open = screens.size() - 1;
        while (open >= 0 && (screens.get(open).get().getClass() != cls || screens.get(open).get().isFinishing())) {
            open--;
        }
        boolean onTop = open >= 0 && open == screens.size() - 1;
        boolean inFront = true;
        if (open == 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && intent.filterEquals(startedBy.get(screens.get(0).get()))
                && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0 && mode == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE) {
            // the task's own first intent again (as from the launcher): the task comes to the front as it is
            return current;
        }
        if (open >= 0 && (mode >= android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || onTop && (mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
            while (screens.size() > open + 1) {
                startedBy.remove(screens.get(screens.size() - 1).get());
                screens.remove(screens.size() - 1).close();
            }
            ActivityController<? extends Activity> screen = screens.get(open);
            if (mode == android.content.pm.ActivityInfo.LAUNCH_MULTIPLE && (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
                // a standard screen under CLEAR_TOP closes too, and a new one starts in its place
                startedBy.remove(screens.remove(open).get());
                screen.close();
                // the screen now on top was stopped already
                inFront = false;
            } else {
                System.out.println("new intent to: " + cls.getName());
                if (onTop) {
                    screen.pause();
                }
                screen.newIntent(intent);
                if (!onTop) {
                    screen.restart();
                }
                return screen.resume().get();
            }
        }
        if (inFront && !screens.isEmpty() && !screens.get(screens.size() - 1).get().isFinishing()) {
            screens.get(screens.size() - 1).pause().stop();
        } else if (inFront && !screens.isEmpty() && !screens.get(screens.size() - 1).get().isDestroyed()) {
            // a screen that finished as it started the next goes, as on a device: it stays resumed no longer (each of the
            // program's toasts would show once for each resumed screen)
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        screens.add(controller);
        startedBy.put(controller.get(), started);
        return controller.setup().get();
    }

    /** When each pending job is due next, by its id. */
    private static final java.util.Map<Integer, Long> jobsDue = new java.util.HashMap<>();

    /** A job runs in its service, started for it, with the job's extras. */
    @SuppressWarnings("unchecked")
    private static void runJob(android.app.job.JobInfo job) throws Exception {
        System.out.println("job: " + job.getService().getClassName() + " " + job.getId());
        android.app.job.JobService service = (android.app.job.JobService) Robolectric.buildService(
                (Class<? extends Service>) Class.forName(job.getService().getClassName())).create().get();
        service.onStartJob(new android.app.job.JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0,
                false, false, false, null, null, null));
    }

    @SuppressWarnings("unchecked")
    private static void runService(Application app, Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                System.out.println("no service for " + intent);
                return;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        System.out.println("service: " + component.getClassName() + " " + intent.getAction());
        Class<?> cls = Class.forName(component.getClassName());
        if (IntentService.class.isAssignableFrom(cls)) {
            // An IntentService handles the intent on its worker; here it runs to the end at once.
            Robolectric.buildIntentService((Class<? extends IntentService>) cls, intent).create().handleIntent().destroy();
        } else {
            // a service that runs is not made again: the start reaches it, as on a device, and the system lists it as running
            org.robolectric.android.controller.ServiceController<? extends Service> running = services.get(component);
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                running = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
                services.put(component, running);
                List<android.app.ActivityManager.RunningServiceInfo> listed = new java.util.ArrayList<>();
                for (ComponentName name : services.keySet()) {
                    android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                    info.service = name;
                    info.started = true;
                    listed.add(info);
                }
                shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(listed);
            }
            running.withIntent(intent).startCommand(0, 1);
        }
    }

    private static final java.util.Map<ComponentName, org.robolectric.android.controller.ServiceController<? extends Service>> services = new java.util.HashMap<>();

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
     * -Dstart.server=http://HOST:PORT and -Dstart.push=PORT move every server address of the app's
     * settings (its resources: the addresses at 127.0.0.1:8080, the server hosts, the ports 8080 and
     * the push port 5222) to the server's stand-in: the application reads its resources through one
     * that gives the moved values. The test applications call this before the program starts.
     */
    public static void moveServer(Application app) {
        String server = System.getProperty("start.server", "");
        String push = System.getProperty("start.push", "");
        if (server.isEmpty() && push.isEmpty()) {
            return;
        }
        android.net.Uri to = android.net.Uri.parse(server.isEmpty() ? "http://127.0.0.1:8080" : server);
        String host = to.getHost();
        String port = String.valueOf(to.getPort() < 0 ? 80 : to.getPort());
        android.content.res.Resources resources = app.getResources();
        // the same resources (their implementation and class loader), read through the moves
        android.content.res.Resources moved = new android.content.res.Resources(resources.getClassLoader()) {
            private String move(int id, String value) {
                String name = getResourceEntryName(id);
                if (name.endsWith("_port")) {
                    return value.equals("5222") && !push.isEmpty() ? push : value.equals("8080") ? port : value;
                }
                if (name.endsWith("_ip") && value.equals("127.0.0.1")) {
                    return host;
                }
                return value.replace("127.0.0.1:8080", host + ":" + port);
            }

            @Override
            public CharSequence getText(int id) {
                CharSequence text = super.getText(id);
                return text instanceof String ? move(id, (String) text) : text;
            }

            @Override
            public String[] getStringArray(int id) {
                String[] values = super.getStringArray(id);
                for (int i = 0; i < values.length; i++) {
                    values[i] = move(id, values[i]);
                }
                return values;
            }
        };
        moved.setImpl(resources.getImpl());
        ReflectionHelpers.setField(app.getBaseContext(), "mResources", moved);
    }

    /**
     * The device's media store: one row per picture, video and music file of start.media (files
     * and folders) and per picture the app saves, kept by kind (content://media/external/images|video|audio/media), with the
     * columns that the app's pickers read.
     */
    public static class MediaStoreHost extends android.content.ContentProvider {
        android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                    + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
                    + " width INTEGER, height INTEGER, duration INTEGER, description TEXT, is_pending INTEGER)");
            return true;
        }

        /** Puts the pictures, videos and music of a file or folder on the device's storage, at the same path under it, and lists them. */
        public void scan(File file) throws java.io.IOException {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    scan(child);
                }
                return;
            }
            String mime = java.net.URLConnection.guessContentTypeFromName(file.getName());
            String kind = mime == null ? null : mime.startsWith("image/") ? "images" : mime.startsWith("video/") ? "video" : mime.startsWith("audio/") ? "audio" : null;
            if (kind == null) {
                return;
            }
            File copy = new File(android.os.Environment.getExternalStorageDirectory(), file.getPath());
            copy.getParentFile().mkdirs();
            java.nio.file.Files.copy(file.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("_data", copy.getPath());
            row.put("_display_name", copy.getName());
            row.put("title", copy.getName());
            row.put("mime_type", mime);
            row.put("_size", copy.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("datetaken", file.lastModified());
            row.put("bucket_id", String.valueOf(copy.getParent().toLowerCase().hashCode()));
            row.put("bucket_display_name", copy.getParentFile().getName());
            if (kind.equals("video")) {
                // what the device's decoder reads of a video: the encoder's size, the player's minute and a frame at each half
                row.put("width", 1280);
                row.put("height", 720);
                row.put("duration", 60000);
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
                org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(copy.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
                android.graphics.Bitmap view = android.graphics.Bitmap.createBitmap(1280, 720, android.graphics.Bitmap.Config.ARGB_8888);
                view.eraseColor(0xFF6B9E5B);
                for (long at = 0; at <= 60000000L; at += 30000000L) {
                    org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(copy.getPath(), at, view);
                }
            }
            insert(android.net.Uri.parse("content://media/external/" + kind + "/media"), row);
        }

        /** The where clause of a media uri: its kind, its id when it names one, and the caller's selection. */
        private static String where(android.net.Uri uri, String selection) {
            return "kind = ?" + (uri.getPathSegments().size() > 3 ? " AND _id = " + Long.parseLong(uri.getLastPathSegment()) : "")
                    + (selection != null ? " AND (" + selection + ")" : "");
        }

        private static String[] args(android.net.Uri uri, String[] selectionArgs) {
            String[] args = new String[1 + (selectionArgs != null ? selectionArgs.length : 0)];
            args[0] = uri.getPathSegments().get(1);
            for (int i = 1; i < args.length; i++) {
                args[i] = selectionArgs[i - 1];
            }
            return args;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!"media".equals(uri.getPathSegments().get(2))) {
                // no thumbnails are kept: a picture is read whole
                return new android.database.MatrixCursor(projection != null ? projection : new String[]{"_data"});
            }
            return db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            values.put("kind", uri.getPathSegments().get(1));
            if (!values.containsKey("_data")) {
                // a new picture the app writes (openFile) lands in Pictures, named by its display name and type
                String name = values.getAsString("_display_name");
                String mime = values.getAsString("mime_type");
                values.put("_data", new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                        name + (name.contains(".") || mime == null ? "" : "." + mime.substring(mime.indexOf('/') + 1))).getPath());
            }
            return android.content.ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        @Override
        public String getType(android.net.Uri uri) {
            try (android.database.Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
            try (android.database.Cursor c = query(uri, new String[]{"_data"}, null, null, null)) {
                if (!c.moveToFirst()) {
                    throw new java.io.FileNotFoundException(uri.toString());
                }
                File file = new File(c.getString(0));
                file.getParentFile().mkdirs();
                return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return db.delete("files", where(uri, selection), args(uri, selectionArgs));
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return db.update("files", values, where(uri, selection), args(uri, selectionArgs));
        }
    }
}
