package com.teltano.loochadroid;

import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;

import org.robolectric.RuntimeEnvironment;

/**
 * The app as the job tests' new users find it (TestSteps.signUp makes the users).
 */
public final class NewUsers {

    private NewUsers() {
    }

    /** The app as its start leaves it: the framework installed and the device id that login waits for. */
    public static void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        TestSteps.deviceId("d1");
    }
}
