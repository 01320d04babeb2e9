package com.teltano.loochadroid.utils.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the low-priority pool's threads: named, daemon threads at Thread.MIN_PRIORITY.
 */
public class LowPriorityThreadFactory implements ThreadFactory {
    private static final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "low-pool-" + count.getAndIncrement());
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
