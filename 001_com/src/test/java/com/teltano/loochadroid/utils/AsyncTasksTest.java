package com.teltano.loochadroid.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's async task: work off the main thread, its result (or its cancellation) back on the
 * main thread, and each task run once.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTasksTest {

    static class Echo extends LoochaAsyncTask<String, Integer, String> {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final List<String> events = new ArrayList<String>();
        volatile Thread workedOn;

        @Override
        protected void onPreExecute() {
            events.add("pre");
        }

        @Override
        protected String runInBackground(String... params) {
            workedOn = Thread.currentThread();
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return params[0] + params[1];
        }

        @Override
        protected void onResult(String result) {
            events.add("result " + result);
        }

        @Override
        protected void onCancelled() {
            events.add("cancelled");
        }
    }

    // the worker posts to the main looper; wait for the post, then run it
    private static void awaitMain(LoochaAsyncTask<?, ?, ?> task) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (task.getStatus() != LoochaAsyncTask.Status.FINISHED && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void resultComesBackOnTheMainThread() throws Exception {
        Echo task = new Echo();
        assertEquals(LoochaAsyncTask.Status.PENDING, task.getStatus());
        task.execute(0, "a", "b");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        assertEquals(LoochaAsyncTask.Status.RUNNING, task.getStatus());
        assertFalse(task.workedOn == Looper.getMainLooper().getThread());
        task.release.countDown();
        awaitMain(task);
        assertEquals(LoochaAsyncTask.Status.FINISHED, task.getStatus());
        List<String> expected = new ArrayList<String>();
        expected.add("pre");
        expected.add("result ab");
        assertEquals(expected, task.events);
        try {
            task.execute(0, "again", "");
            fail("a task runs once");
        } catch (IllegalStateException expectedFailure) {
            // a finished task is not run again
        }
    }

    @Test
    public void cancelledTaskReportsCancellationNotItsResult() throws Exception {
        Echo task = new Echo();
        task.execute(0, "a", "b");
        assertTrue(task.started.await(5, TimeUnit.SECONDS));
        assertTrue(task.cancel(true));
        task.release.countDown();
        awaitMain(task);
        assertTrue(task.isCancelled());
        assertEquals("cancelled", task.events.get(task.events.size() - 1));
        assertFalse(task.events.contains("result ab"));
    }

    @Test
    public void failingWorkFinishesWithoutAResult() throws Exception {
        final List<String> results = new ArrayList<String>();
        LoochaAsyncTask<Void, Void, String> task = new LoochaAsyncTask<Void, Void, String>() {
            @Override
            protected String runInBackground(Void... params) {
                throw new IllegalStateException("server gone");
            }

            @Override
            protected void onResult(String result) {
                results.add(String.valueOf(result));
            }
        };
        task.execute(0);
        awaitMain(task);
        assertEquals(LoochaAsyncTask.Status.FINISHED, task.getStatus());
        assertEquals(1, results.size());
        assertEquals("null", results.get(0));
    }
}
