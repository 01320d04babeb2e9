/*
 * Watches playback to decide when the stream bitrate should change. onFrame counts frames, and the
 * sampler that start schedules every 3000 ms moves each count into recentRates. recordTimestamp
 * logs switch times and markRefresh stores the last refresh time. shouldChangeCodeRate is true
 * only when isTimeout, isRapidChange and isLowRate all hold. reset clears both lists but not
 * lastRefreshTime.
 */
package com.teltano.loochadroid.live.ratecontrol;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 视频是否卡顿监视器.
 */
public class CodeRateMonitor {

    private long lastRefreshTime;
    private final String TAG = "ChangeCodeRateUtil";

    private volatile int frameCount = 0;

    private ScheduledExecutorService scheduler;
    private ScheduledFuture scheduledTask;
    private boolean started = false;
    private boolean firstSample = true;

    private final List<Integer> recentRates = Collections.synchronizedList(new LinkedList<Integer>());
    private List<Long> recentTimes = new LinkedList<Long>();

    public CodeRateMonitor() {
        sampler = new Runnable() {
            @Override
            public void run() {
                // The first run fires at once on start, and its count covers frames from before
                // sampling began, so it is dropped. firstSample is never set back, so after stop
                // and a new start the immediate sample is kept.
                if (firstSample) {
                    firstSample = false;
                    frameCount = 0;
                } else {
                    int rate = frameCount;
                    frameCount = 0;
                    synchronized (recentRates) {
                        recentRates.add(rate);
                        // Keeps at most 10 samples, about 30 s of history, by dropping the oldest.
                        if (recentRates.size() > 10) {
                            recentRates.remove(0);
                        }
                    }

                }
            }
        };
    }

    public void onFrame() {
        ++frameCount;
    }

    /**
     * 记录码率变化的时间戳
     */
    public void recordTimestamp() {
        recentTimes.add(System.currentTimeMillis());
        if (recentTimes.size() > 10) {
            recentTimes.remove(0);
        }
    }

    public void markRefresh() {
        lastRefreshTime = System.currentTimeMillis();
    }

    /**
     * 判断视频是否超时
     */
    public boolean isTimeout() {
        // 9 * 2000 is 18000 ms. lastRefreshTime starts at 0, so this returns true until
        // markRefresh is first called.
        return System.currentTimeMillis() - lastRefreshTime > 9 * 2000;
    }

    /**
     * 判断是否频繁切换视频
     */
    public boolean isRapidChange() {
        if (recentTimes != null && recentTimes.size() >= 3) {
            // Compares the newest and the third-newest switch. For example, times 0, 5000 and
            // 12000 span 12000 ms, which is under 18000, so this returns true.
            return recentTimes.get(recentTimes.size() - 1) - recentTimes.get(recentTimes.size() - 3) < 9 * 2000;
        }
        return false;
    }

    /**
     * 开启网络测速
     */
    public void start() {
        if (!started) {
            started = true;
            if (scheduler == null) {
                scheduler = Executors.newScheduledThreadPool(2);
            }
            if (scheduledTask != null) {
                scheduledTask.cancel(true);
                scheduledTask = null;
            }
            scheduledTask = scheduler.scheduleAtFixedRate(sampler, 0, 3000,
                    TimeUnit.MILLISECONDS);
        }
    }

    private Runnable sampler;

    /**
     * 停止网络测速
     */
    public void stop() {
        // Stops sampling and shuts down the scheduler but keeps the collected rates.
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        if (scheduler != null) {
            // A shut-down executor takes no new tasks, so the field is cleared and start builds a
            // new one.
            scheduler.shutdownNow();
            scheduler = null;
        }
        started = false;
    }

    /**
     * 判断用户网络状况
     */
    public boolean isLowRate() {
        boolean result = false;
        synchronized (recentRates) {
            if (recentRates != null && recentRates.size() >= 6) {
                int count = 0;
                // Visits the newest six samples against a threshold of 100 frames per window, and
                // count > 3 needs four of them. Example: 120, 90, 80, 95, 110 and 70 have four
                // values below 100, so the rate is low.
                for (int i = recentRates.size() - 1; i > recentRates.size() - 7; i--) {
                    count = recentRates.get(i) < 10 * 10 ? count + 1 : count;
                }
                if (count > 3) {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean shouldChangeCodeRate() {
        return isTimeout() && isRapidChange() && isLowRate();
    }

    public void reset() {
        recentTimes.clear();
        synchronized (recentRates) {
            recentRates.clear();
        }
    }
}
