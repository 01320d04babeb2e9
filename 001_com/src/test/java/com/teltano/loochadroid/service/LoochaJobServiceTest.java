package com.teltano.loochadroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Intent;
import android.os.Looper;
import android.os.PersistableBundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * A periodic job scheduled by LoochaApplication.schedulerJobs reaches
 * LoochaJobService, which turns it into the broadcast named by its "job_action_name" extra.
 */
@RunWith(RobolectricTestRunner.class)
public class LoochaJobServiceTest {

    /** JobParameters has no public constructor: the widest one is filled by type. */
    private static JobParameters jobParameters(int jobId, PersistableBundle extras) throws Exception {
        Constructor<?> widest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterTypes().length > 0 && (widest == null
                    || c.getParameterTypes().length > widest.getParameterTypes().length)) {
                widest = c;
            }
        }
        Class<?>[] types = widest.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : jobId;
                idSet = true;
            } else if (types[i] == long.class) {
                args[i] = 0L;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = extras;
            }
        }
        widest.setAccessible(true);
        return (JobParameters) widest.newInstance(args);
    }

    @Test
    public void jobBecomesItsBroadcastAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoochaJobService service = Robolectric.setupService(LoochaJobService.class);
        PersistableBundle extras = new PersistableBundle();
        extras.putString("job_action_name", app.getPackageName() + ".alarm.start");

        assertTrue(service.onStartJob(jobParameters(7, extras)));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> sent = jobsBroadcasts(app);
        assertEquals(1, sent.size());
        assertEquals(app.getPackageName() + ".alarm.start", sent.get(0).getAction());
    }

    @Test
    public void jobWithoutActionSendsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoochaJobService service = Robolectric.setupService(LoochaJobService.class);

        assertTrue(service.onStartJob(jobParameters(8, new PersistableBundle())));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(jobsBroadcasts(app).isEmpty());
    }

    /** The broadcasts sent, less the toasts that an earlier class's background task may still send. */
    private static List<Intent> jobsBroadcasts(Application app) {
        List<Intent> sent = new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents());
        sent.removeIf(intent -> com.teltano.loochadroid.BroadcastActions.campusToastAction.equals(intent.getAction()));
        return sent;
    }
}
