package com.teltano.loochadroid.utils.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the high-priority pool's threads: named, daemon threads at Thread.MAX_PRIORITY.
 */
public class HighPriorityThreadFactory implements ThreadFactory {
    private static final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "high-pool-" + count.getAndIncrement());
        thread.setDaemon(true);
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }
}
