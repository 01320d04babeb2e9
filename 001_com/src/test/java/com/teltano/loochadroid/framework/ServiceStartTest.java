package com.teltano.loochadroid.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The campus service's start: another of the app's services still running is told to stop first,
 * by an intent to the app's own package. Requests name the app's version as one number.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theCampusServiceStartsAfterTheAppsOtherServicesAreToldToStop() {
        LoochaApplication.instance = app;
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MusicService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(app).clearStartedServices();

        SyleNixDelegate.startCampusService(app);

        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(app.getPackageName() + ".intent.action.STOP_APP", stop.getAction());
        assertEquals(app.getPackageName(), stop.getPackage());
        assertEquals(CampusCloudService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void requestsNameTheAppsVersionAsOneNumber() {
        LoochaApplication.instance = app;
        assertEquals("1.0.0", ApplicationUtil.getVersionName());
        assertTrue(AppConstants.getQueryPrefix(), AppConstants.getQueryPrefix().startsWith("?v=1000000"));
    }
}
