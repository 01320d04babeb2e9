package com.teltano.loochadroid.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.content.LoochaAsyncTaskLoader;

import com.teltano.loochadroid.TestSteps;
import com.teltano.mvp.presenter.IPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A presenter's loader runs its load off the main thread and hands the result back on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterDataLoaderTest {

    static class NameLoader extends PresenterDataLoader<String, IPresenter> {
        final DATA_SOURCE source;
        final CountDownLatch release;
        volatile String loadedOn;
        String result;
        Thread deliveredOn;
        final List<String> cancelled = new ArrayList<String>();
        int loads;

        NameLoader(Context context, DATA_SOURCE source, CountDownLatch release) {
            super(context, null);
            this.source = source;
            this.release = release;
        }

        @Override
        public String loadInBackground() {
            int n;
            synchronized (this) {
                n = ++loads;
            }
            loadedOn = Thread.currentThread().getName();
            if (n == 1 && release != null) {
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            String key = getBundleArgs() == null ? "" : getBundleArgs().getString("key");
            return key + "#" + n;
        }

        @Override
        public void onCanceled(String data) {
            cancelled.add(data);
        }

        @Override
        protected DATA_SOURCE getDataSource() {
            return source;
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            deliveredOn = Thread.currentThread();
            result = data;
        }
    }

    @Test
    public void loadRunsOffTheMainThreadAndTheResultComesBackOnIt() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final NameLoader loader = new NameLoader(activity, LoochaAsyncTaskLoader.DATA_SOURCE.LOCAL, null);
        Bundle args = new Bundle();
        args.putString("key", "campus");
        activity.getSupportLoaderManager().initLoader(7, args, loader);
        TestSteps.await("the result", () -> loader.result != null);
        assertEquals("campus#1", loader.result);
        assertEquals(Looper.getMainLooper().getThread(), loader.deliveredOn);
        assertFalse(Looper.getMainLooper().getThread().getName().equals(loader.loadedOn));
    }

    @Test
    public void networkLoadsRunOnTheirOwnThreads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> local = new ArrayList<String>();
        final NameLoader localLoader = new NameLoader(context, LoochaAsyncTaskLoader.DATA_SOURCE.LOCAL, null);
        final NameLoader netLoader = new NameLoader(context, LoochaAsyncTaskLoader.DATA_SOURCE.NET, null);
        localLoader.registerListener(1, (loader, data) -> local.add(data));
        netLoader.registerListener(2, (loader, data) -> local.add(data));
        localLoader.startLoading();
        netLoader.startLoading();
        TestSteps.await("the two local loads", () -> local.size() == 2);
        assertEquals(2, local.size());
        assertTrue(localLoader.loadedOn.startsWith("ModernAsyncTask"));
        assertFalse(netLoader.loadedOn.startsWith("ModernAsyncTask"));
    }

    @Test
    public void aNewLoadWhileOneRunsDropsTheOldResult() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        final NameLoader loader = new NameLoader(RuntimeEnvironment.getApplication(), LoochaAsyncTaskLoader.DATA_SOURCE.NET, release);
        final List<String> delivered = new ArrayList<String>();
        loader.registerListener(3, (l, data) -> delivered.add(data));
        loader.startLoading();
        TestSteps.await("the first load", () -> loader.loadedOn != null);
        // the first load blocks; a second one is asked for meanwhile
        loader.forceLoad();
        release.countDown();
        TestSteps.await("the delivery", () -> !delivered.isEmpty());
        assertEquals("[#2]", delivered.toString());
        assertEquals("[#1]", loader.cancelled.toString());
    }
}
