/*
 * Decides when the code rate should change by combining three signals: the time since
 * markStartTime, how close together recent recordTimestamp calls were, and how many frames
 * countFrame saw in each sampling interval. start schedules tickTask every 3000 ms on a pool. Each
 * run moves the frame counter into a history of at most 10 samples. stop cancels the task and
 * shuts the pool down. needChangeCodeRate is true only when all three checks pass.
 */
package com.teltano.loochadroid.live.ratemonitor;

import com.teltano.loochadroid.utils.LogUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 统计送显的数据次数来判断视频的质量
 */
public class CodeRateMonitor {

    private final String tag = "ChangeCodeRateUtil";

    /**
     * volatile because countFrame runs on the caller's thread while tickTask reads and zeroes it
     * on a pool thread.
     */
    private volatile int frameCount = 0;
    private long lastMarkTime ;
    private List<Long> timestamps;
    private boolean started = false;
    private boolean firstTick = true;
    private final List<Integer> secondCounts = Collections.synchronizedList(new LinkedList<Integer>());
    private ScheduledExecutorService scheduler;
    private ScheduledFuture scheduledTask;

    public CodeRateMonitor(){
        timestamps = new LinkedList<>();
    }

    public void countFrame(){
        frameCount ++;
    }

    public void recordTimestamp(){
        this.timestamps.add(System.currentTimeMillis());
        // Keeps at most the 10 newest call times, dropping the oldest.
        if(timestamps.size() > 10){
            timestamps.remove(0);
        }
    }

    /**
     * 标记下起始时间
     */
    public void markStartTime(){
        lastMarkTime = System.currentTimeMillis();
    }

    /**
     * 判断当前是否已经超时
     * @return
     */
    public boolean isTimeout(){
        // True once more than 18000 ms have passed since markStartTime; without any mark,
        // lastMarkTime is 0, so it is true.
        return System.currentTimeMillis() - lastMarkTime > 18*1000;
    }

    /**
     * 是否有频繁的时间戳
     * @return
     */
    public boolean hasFrequentTimestamps(){
        // Compares the newest timestamp with the third newest. For example, calls at 0, 5000 and
        // 12000 ms span 12000 ms, which is under 18000, so the result is true.
        return (timestamps != null && timestamps.size() >= 3) &&
                (timestamps.get(timestamps.size()-1) - timestamps.get(timestamps.size()-3) < 1000*18);
    }

    /**
     * started is cleared by stop, so a later start schedules the task again.
     */
    public void start(){
        if(!started){
            started = true;
            if (scheduler == null ){
                scheduler  = Executors.newScheduledThreadPool(2);
            }

            if (scheduledTask != null){
                scheduledTask.cancel(true);
                scheduledTask = null;
            }

            // The first run fires at once and, through firstTick, only clears frameCount, so the
            // first stored sample covers a full 3000 ms.
            scheduledTask = scheduler.scheduleAtFixedRate(tickTask,0,3000, TimeUnit.MILLISECONDS);

            LogUtil.d(tag,"One Second Times "+"开始计数");
        }
    }

    public void stop(){
        started = false;
        if(scheduledTask != null){
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
        if(scheduler != null){
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    public boolean isRateLow(){
        synchronized (secondCounts){
            // Needs at least 6 samples, about 18 s of ticks, before it can report low.
            return (secondCounts != null && secondCounts.size() >= 6) && checkRangeIsRateLow(6);
        }
    }

    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            boolean notSkip = true;
            if(firstTick){
                firstTick = !firstTick;
                notSkip = false;
                frameCount = 0;
            }

            if(notSkip) {
                int times = frameCount;
                frameCount = 0;

                synchronized (secondCounts) {
                    secondCounts.add(times);
                    if (secondCounts.size() > 10) {
                        secondCounts.remove(0);
                    }
                }

                LogUtil.d(tag, "One Second Times " + times);
            }
        }
    };

    public boolean needChangeCodeRate(){
        return isTimeout() && hasFrequentTimestamps() && isRateLow();
    }

    private boolean checkRangeIsRateLow(int range){
        int q = 0;
        // Walks the newest range samples from the end. For example, with range 6 and counts 120,
        // 90, 80, 95, 110, 70, four are below 100, so q is 4 and the result is true.
        for (int i = secondCounts.size() - 1; i > (secondCounts.size() - 1 ) - range; i--) {
            int counts = secondCounts.get(i);
            q = counts < 100  ? ++q : q;
        }

        return q > 3;
    }

    public void reset() {
        timestamps.clear();
        synchronized (secondCounts) {
            secondCounts.clear();
        }
    }
}
