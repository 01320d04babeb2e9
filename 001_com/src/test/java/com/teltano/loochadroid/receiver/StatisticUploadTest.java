package com.teltano.loochadroid.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Each firing of the hourly statistics alarm uploads and arms the next one, about 61 minutes on.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticUploadTest {

    @Before
    public void application() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firingArmsTheNextUploadAnHourOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        long before = System.currentTimeMillis();
        new StatisticUploadTaskReceiver().onReceive(app, new Intent(app, StatisticUploadTaskReceiver.class));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        long minutes = (next.getTriggerAtMs() - before) / 60000;
        assertTrue("fires in " + minutes + " min", minutes >= 60 && minutes <= 61);
        assertEquals(StatisticUploadTaskReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // The firing also starts an upload on a pool thread; it is let end here, so that its
        // result reaches this test's main looper and not a later test's.
        TestSteps.settle();
    }
}
