package com.teltano.loochadroid.utils.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pools that background work runs on: the shared ThreadPool instances, and one single-thread
 * executor for work that has to run in order.
 */
public class BackgroundExecutor {

    private static ExecutorService singleExecutor;

    // the low-priority pool
    public static ThreadPool getInstance() {
        return ThreadPool.getInstance();
    }

    public static ThreadPool getDefault() {
        return ThreadPool.getNormalInstance();
    }

    public static ThreadPool getNetworkExecutor() {
        return ThreadPool.getHighInstance();
    }

    public static synchronized ExecutorService getSingleExecutor() {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor(new LowPriorityThreadFactory());
        }
        return singleExecutor;
    }

    /**
     * A task that runs one round at a time: runOnce returns true while there is more to do, and
     * the task is then queued again (see ThreadPool.PriorityTask).
     */
    public static abstract class BackgroundTask extends ThreadPool.PriorityTask {

        public abstract boolean runOnce() throws Exception;

        @Override
        public boolean runRound() throws Exception {
            return runOnce();
        }
    }
}
