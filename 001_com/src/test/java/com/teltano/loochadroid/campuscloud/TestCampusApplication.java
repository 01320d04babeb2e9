package com.teltano.loochadroid.campuscloud;

import com.teltano.loochadroid.OpenScreens;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * Robolectric's application for the tests (it takes Test + the manifest's Application class):
 * the real CampusApplication, booted anew for each test. The program installs EventBus's default
 * bus once per process; the tests' process boots the application many times, so the bus the
 * previous boot installed is cleared first.
 */
public class TestCampusApplication extends CampusApplication implements OpenScreens.Closing {

    private final OpenScreens screens = new OpenScreens();

    @Override
    public void onCreate() {
        // EventBus makes its default under this lock: a thread of the previous boot that asks for the
        // bus before the program has installed its own waits for it
        synchronized (EventBus.class) {
            try {
                Field field = EventBus.class.getDeclaredField("defaultInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // the start command's server options (StartApp), before the program reads its settings
            com.teltano.loochadroid.StartApp.moveServer(this);
            super.onCreate();
        }
        registerActivityLifecycleCallbacks(screens);
    }

    @Override
    public OpenScreens screens() {
        return screens;
    }
}
