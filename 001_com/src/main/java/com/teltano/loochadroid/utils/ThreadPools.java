package com.teltano.loochadroid.utils;

/**
 * The shared pools of executor.ThreadPool: the low (getInstance), normal and high ones.
 * ThreadPools.ThreadPool gives the same getters under the pool's own name.
 */
public class ThreadPools {

    public static com.teltano.loochadroid.utils.executor.ThreadPool getInstance() {
        return com.teltano.loochadroid.utils.executor.ThreadPool.getInstance();
    }

    public static com.teltano.loochadroid.utils.executor.ThreadPool getNormalInstance() {
        return com.teltano.loochadroid.utils.executor.ThreadPool.getNormalInstance();
    }

    public static com.teltano.loochadroid.utils.executor.ThreadPool getHighInstance() {
        return com.teltano.loochadroid.utils.executor.ThreadPool.getHighInstance();
    }

    public static com.teltano.loochadroid.utils.executor.ThreadPool getExecutor() {
        return getInstance();
    }

    public static class ThreadPool extends ThreadPools {
    }

    /**
     * A task of rounds on the pools (see executor.ThreadPool.PriorityTask).
     */
    public static abstract class PriorityTask extends com.teltano.loochadroid.utils.executor.ThreadPool.PriorityTask {
    }
}
