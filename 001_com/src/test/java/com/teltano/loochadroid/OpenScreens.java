package com.teltano.loochadroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.TestLifecycleApplication;

/**
 * The screens a test built and left open. The tests' applications (TestCampusApplication) close
 * them after each test, as leaving the app would: their loaders, observers and timers would
 * otherwise go on sending requests and reading the databases through later tests.
 */
public class OpenScreens implements Application.ActivityLifecycleCallbacks {

    /**
     * A tests' application: it registers its screens when it is created and closes them after
     * each test.
     */
    public interface Closing extends TestLifecycleApplication {

        OpenScreens screens();

        @Override
        default void beforeTest(Method method) {
        }

        @Override
        default void prepareTest(Object test) {
        }

        @Override
        default void afterTest(Method method) {
            screens().closeAll();
            // the requests that waited for a device id the test gave none go out and end (their
            // server is gone) rather than hold the app's pool threads through the later tests
            TestSteps.deviceId("d1");
        }
    }

    private final Set<Activity> created = new LinkedHashSet<Activity>();
    private final Set<Activity> resumed = new LinkedHashSet<Activity>();
    private final Set<Activity> started = new LinkedHashSet<Activity>();

    /** Pauses, stops and destroys each screen still open, the newest first. */
    public void closeAll() {
        List<Activity> open = new ArrayList<Activity>(created);
        for (int i = open.size() - 1; i >= 0; i--) {
            Activity screen = open.get(i);
            try {
                if (resumed.contains(screen)) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
                }
                if (started.contains(screen)) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
                }
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
            } catch (RuntimeException e) {
                // a screen that fails to close is left as it is
                e.printStackTrace();
            }
        }
        created.clear();
        resumed.clear();
        started.clear();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started.add(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed.remove(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started.remove(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        created.remove(activity);
        resumed.remove(activity);
        started.remove(activity);
    }
}
