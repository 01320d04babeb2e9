package com.teltano.loochadroid;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.StudentUploader;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.loochadroid.utils.ServerSettingManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.codehaus.jackson.node.ObjectNode;
import org.robolectric.RuntimeEnvironment;

/**
 * Steps of the job tests against the server of the test: new users, made as the app makes them
 * (the code that the server's log shows, register, log in, the profile with the school); sending
 * through the app's upload queue; reading what the database thread has stored.
 */
public final class TestSteps {

    /** The school (its group id, seed.json) of the users. */
    public static final String SCHOOL = "1";

    private TestSteps() {
    }

    /**
     * Gives the device id that the start's settings fetch leaves. GET requests wait for it: those
     * sent before it (the start's own) are woken, as the fetch wakes them; left waiting, they would
     * hold the app's pool threads through the later tests.
     */
    public static void deviceId(String id) {
        ServerSettingManager settings = ServerSettingManager.getInstance();
        settings.lock.lock();
        try {
            settings.getSetting().deviceId = id;
            settings.condition.signalAll();
        } finally {
            settings.lock.unlock();
        }
    }

    /** Registers a user with the mobile and name and logs in as it; returns its id. */
    public static String signUp(CampusServerRule server, String mobile, String name) throws Exception {
        AccountProcessor account = AccountProcessor.getInstance();
        deviceId("d1");
        account.getVerifyCode(0, mobile);
        List<ObjectNode> codes = server.server().store.find("sms_code", "mobile", mobile);
        User user = new User();
        user.name = name;
        user.mobile = mobile;
        user.password = "secret1";
        user.code = codes.get(codes.size() - 1).get("code").asText();
        account.register(user, "");
        String id = logIn(mobile);
        // a new user completes the profile (the school) before the campus pages open
        CacheStudent profile = new CacheStudent();
        profile.user_id = id;
        profile.name = name;
        profile.school_group_id = SCHOOL;
        profile.school_server_id = SCHOOL;
        profile.school = "North Lake University";
        // the school shown to friends: each privacy level's data then holds a school list, which
        // reading the profile back needs
        profile.schoolPr = CacheStudent.PRIVACY_FRIEND;
        new StudentUploader().upload(profile, null, null);
        ProcessorFactory.getProcessor(StudentService.class).blockStudent(id);
        // the profile is kept on the database thread
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !SCHOOL.equals(CampusSettings.getSchoolGroupId()); ) {
            Thread.sleep(10);
        }
        return id;
    }

    /** Logs in as a user that signUp made, with its profile. */
    public static String logIn(String mobile) throws Exception {
        String id = AccountProcessor.getInstance().login(mobile, "secret1", null, "1").getId();
        try {
            ProcessorFactory.getProcessor(StudentService.class).blockStudent(id);
        } catch (HttpRequestStatusException e) {
            // signUp makes the profile next
        }
        return id;
    }

    /**
     * Runs the main looper until the app's pools, both database threads, the AsyncTask executor,
     * the loaders' executors and the query handlers' worker have been idle for a while. Other
     * threads (a request's own) are not watched, and a chain of them can pause between checks: a
     * test waits for what it checks with await.
     */
    public static void settle() throws InterruptedException {
        ThreadPool[] pools = {ThreadPool.getInstance(), ThreadPool.getNormalInstance(), ThreadPool.getHighInstance()};
        java.util.concurrent.ThreadPoolExecutor asyncTasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // the app's loaders run on their own executors: the network one, else the support library's
        java.util.concurrent.ThreadPoolExecutor[] loaders;
        try {
            loaders = new java.util.concurrent.ThreadPoolExecutor[] {
                    org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.LoochaAsyncTaskLoader.class, "NET_EXECUTOR"),
                    org.robolectric.util.ReflectionHelpers.getStaticField(Class.forName("android.support.v4.content.ModernAsyncTask"), "THREAD_POOL_EXECUTOR")};
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Looper queries = org.robolectric.util.ReflectionHelpers.getStaticField(android.content.AsyncQueryHandler.class, "sLooper");
            boolean busy = DatabaseTasks.getInstance().getActiveCount() > 0 || !DatabaseTasks.getInstance().getQueue().isEmpty()
                    || DatabaseTasks.getSecondaryInstance().getActiveCount() > 0 || !DatabaseTasks.getSecondaryInstance().getQueue().isEmpty()
                    || asyncTasks.getActiveCount() > 0 || !asyncTasks.getQueue().isEmpty() || queries != null && !shadowOf(queries).isIdle();
            for (ThreadPool pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            for (java.util.concurrent.ThreadPoolExecutor loader : loaders) {
                busy |= loader.getActiveCount() > 0 || !loader.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
            pump(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits the given time while the main thread handles what the app's threads post to it, at
     * once as a device's does: a query's cursor waiting there for its list's observer (an
     * AsyncQueryHandler's answer) would miss the change notices that the list's update sends meanwhile.
     */
    public static void pump(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds (for up to a minute: CI's machine is loaded). */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            pump(20);
        }
        if (!done.getAsBoolean()) {
            // what the app's threads were doing, for the log
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                System.err.println("thread " + thread.getKey().getName() + " " + thread.getKey().getState());
                for (StackTraceElement frame : thread.getValue()) {
                    System.err.println("\tat " + frame);
                }
            }
            fail("timed out waiting for " + what);
        }
    }

    /** Sends through the upload queue, as the editors and comment bars do; returns the result. */
    public static int send(Object message, Object... content) throws InterruptedException {
        CountDownLatch sent = new CountDownLatch(1);
        int[] result = {-99};
        UploadManager.getInstance().sendMessage(message, new ArrayList<Object>(Arrays.asList(content)), new UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int errCode) {
                result[0] = errCode;
                sent.countDown();
            }
        });
        await("the upload", () -> sent.getCount() == 0);
        return result[0];
    }

    /**
     * Runs a query on the database thread after what is queued there; the tests' users share one
     * device, so a table is emptied first where another user's phone would not hold the rows.
     */
    public static String onDatabase(String emptied, String sql, String... args) throws Exception {
        Future<String> done = DatabaseTasks.getInstance().submit(() -> {
            if (emptied != null) {
                DatabaseHelper2.getInstance().getWritableDatabase().delete(emptied, null, null);
            }
            if (sql == null) {
                return null;
            }
            try (Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().rawQuery(sql, args)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
        // the database tasks before it may wait for the main thread
        await("the database", done::isDone);
        return done.get();
    }

    /** A picture file as the gallery gives it (a real PNG of the size). */
    public static File picture(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

}
