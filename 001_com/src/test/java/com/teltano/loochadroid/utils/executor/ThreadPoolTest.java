package com.teltano.loochadroid.utils.executor;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A round-robin task on the pools runs until it says it is done.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    @Test
    public void roundRobinTaskRunsUntilItIsDone() throws Exception {
        final AtomicInteger rounds = new AtomicInteger();
        final CountDownLatch finished = new CountDownLatch(1);
        ThreadPool.PriorityTask looping = new ThreadPool.PriorityTask() {
            public boolean runRound() {
                return rounds.incrementAndGet() < 3;
            }

            public void onFinished() {
                if (rounds.get() == 3) {
                    finished.countDown();
                }
            }
        };
        // priority -2 keeps the rounds on one thread
        looping.setPriority2(-2);
        looping.run();
        assertEquals(3, rounds.get());
        assertEquals(0, finished.getCount());
    }
}
