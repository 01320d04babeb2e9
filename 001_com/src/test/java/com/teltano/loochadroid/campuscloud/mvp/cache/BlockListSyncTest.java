package com.teltano.loochadroid.campuscloud.mvp.cache;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.provider.processor.SyncTimeStore;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The block list's sync (AccostBlockUserTask), which the login's syncs may run on two pool threads
 * at once: a round asks the server from the cursor that the loader has read.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockListSyncTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void aSecondRoundWaitsForTheCursorThatTheFirstReads() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        TestSteps.signUp(server, "13800000075", "Amy");
        AccostBlockUserProcessor.AccostBlockUserTask task = new AccostBlockUserProcessor.AccostBlockUserTask();
        Thread first = new Thread(task);
        Thread second = new Thread(task);
        long me = Thread.currentThread().getId();
        // the stored cursors are read while this test holds their store
        synchronized (SyncTimeStore.getInstance()) {
            first.start();
            TestSteps.await("the first round reading its cursor", () -> lockOwner(first) == me);
            second.start();
            TestSteps.await("the second round waiting for it", () -> lockOwner(second) == first.getId());
        }
        first.join();
        second.join();
    }

    /** The thread that holds the lock the given one waits for, -1 for none (or once it has ended). */
    private static long lockOwner(Thread thread) {
        ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId());
        return info == null ? -1 : info.getLockOwnerId();
    }
}
