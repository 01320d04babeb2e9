package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RegisterProfilePresenter;
import com.teltano.loochadroid.campuscloud.service.InitService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * A link to a page that needs a login, opened while logged out (the start service has set up the
 * router): only the login page opens, and once the login has finished, the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterLoginTest {

    @Test
    public void aLoginGatedLinkOpensTheLoginPageThenThePageAfterTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoochaApplication.instance = app;
        // a device's native library folder (Fresco's loader reads it), which Robolectric leaves unset
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir().getParentFile(), "lib").getPath();
        Robolectric.buildIntentService(InitService.class, new Intent(app.getPackageName() + ".start_init_service"))
                .create().handleIntent();
        ShadowApplication started = shadowOf(app);
        while (started.getNextStartedActivity() != null) {
            // what the start service opened is not the link's
        }

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pushapp://main.example/ActCampusInviteReward"));
        ActRouter router = Robolectric.buildActivity(ActRouter.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActCampusRegisterAndLogin.class.getName(), started.getNextStartedActivity().getComponent().getClassName());
        assertNull(started.getNextStartedActivity());

        // the login's end, as the login page finishes it with the user signed in
        LoochaCookie.setLoochaUserId("7");
        app.getSharedPreferences("storexml", 0).edit().putBoolean("userLoginPass", true).commit();
        Field cache = LoochaCookie.class.getDeclaredField("userLoginPass");
        cache.setAccessible(true);
        cache.set(null, null);
        RegisterProfilePresenter.finishSignIn(router);
        List<String> opened = new ArrayList<String>();
        for (Intent next; (next = started.getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertTrue(opened.toString(), opened.contains(ActCampusInviteReward.class.getName()));
    }
}
