package com.teltano.loochadroid.college;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.OpenScreens;

import org.robolectric.Robolectric;

/**
 * The college flavour's application for its tests and StartApp's college start. The college
 * program is its own APK with its own provider on `<pkg>.old`; this build's one manifest declares
 * the main flavour's there, so the college boot puts its flavour's provider in its place.
 */
public class TestCampusApplication extends CampusApplication implements OpenScreens.Closing {

    private final OpenScreens screens = new OpenScreens();

    @Override
    public void onCreate() {
        // the bus of the previous boot, with the screens that registered on it, is cleared as the
        // main flavour's test application does
        try {
            java.lang.reflect.Field field = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.setupContentProvider(com.teltano.loochadroid.college.provider.CampusCloudProvider.class,
                BroadcastActions.getOldPackageName(this));
        // the start command's server options (StartApp), before the program reads its settings
        com.teltano.loochadroid.StartApp.moveServer(this);
        super.onCreate();
        registerActivityLifecycleCallbacks(screens);
    }

    @Override
    public OpenScreens screens() {
        return screens;
    }
}
