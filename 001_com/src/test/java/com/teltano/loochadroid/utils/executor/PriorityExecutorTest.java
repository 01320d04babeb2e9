package com.teltano.loochadroid.utils.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The executor under the pools that the background jobs run on: waiting tasks start by priority, and
 * a delayed task waits for its time.
 */
@RunWith(RobolectricTestRunner.class)
public class PriorityExecutorTest {

    static class Step implements Runnable, PriorityExecutor.Prioritized {
        private int priority;
        private final String name;
        private final List<String> log;
        private final CountDownLatch done;

        Step(String name, int priority, List<String> log, CountDownLatch done) {
            this.name = name;
            this.priority = priority;
            this.log = log;
            this.done = done;
        }

        public void run() {
            log.add(name);
            done.countDown();
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority2(int priority) {
            this.priority = priority;
        }
    }

    @Test
    public void waitingTasksStartLowestPriorityNumberFirst() throws Exception {
        PriorityExecutor pool = new PriorityExecutor(1, Executors.defaultThreadFactory());
        final CountDownLatch gate = new CountDownLatch(1);
        final CountDownLatch holding = new CountDownLatch(1);
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(4);
        // the one worker is held, so the rest queue up
        pool.execute(new Step("first", 9, log, done) {
            public void run() {
                holding.countDown();
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                super.run();
            }
        });
        assertTrue(holding.await(5, TimeUnit.SECONDS));
        pool.execute(new Step("low", 5, log, done));
        pool.execute(new Step("high", -1, log, done));
        pool.execute(new Step("mid", 2, log, done));
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "high", "mid", "low"), log);
        pool.shutdown();
    }

    @Test
    public void delayedTaskRunsAfterAnEarlierDueOne() throws Exception {
        PriorityExecutor pool = new PriorityExecutor(1, Executors.defaultThreadFactory());
        List<String> log = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(2);
        long start = System.nanoTime();
        pool.schedule(new Step("later", -5, log, done), 1000, TimeUnit.MILLISECONDS);
        pool.schedule(new Step("now", 5, log, done), 0, TimeUnit.MILLISECONDS);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("now", "later"), log);
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(1000));
        pool.shutdown();
    }
}
