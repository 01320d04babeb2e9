/*
 * Singleton that runs VideoDecodeTask jobs on four pool threads, with at most one active task per
 * URL. taskMap and futureMap hold running tasks, and pausedTaskMap holds tasks parked while
 * taskPaused is set. Tasks drop themselves through removeTask from pool threads, so every public
 * method is synchronized on the instance.
 */
package com.teltano.microvideo;

import android.util.Log;


import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class VideoDecoder {
    private static final String LOG_TAG = VideoDecoder.class.getSimpleName();
    private static VideoDecoder instance;
    private static boolean isSoLoaded = false;
    private boolean taskPaused = false;
    private Map<String, VideoDecodeTask> taskMap;
    private Map<String, VideoDecodeTask> pausedTaskMap;
    private Map<String, Future> futureMap;
    private ExecutorService executor;
    static {
        try {
            System.loadLibrary("video");
            isSoLoaded = true;
        } catch (Error error) {
            isSoLoaded = false;
        } catch (Exception e) {
            isSoLoaded = false;
        }
    }

    private VideoDecoder() {
        if (isSoLoaded) {
            initResources();
        }
        this.taskMap = new HashMap<String, VideoDecodeTask>();
        this.futureMap = new HashMap<String, Future>();
        this.pausedTaskMap = new HashMap<String, VideoDecodeTask>();
        this.executor = Executors.newFixedThreadPool(4, Executors.defaultThreadFactory());
    }

    public synchronized static VideoDecoder getInstance() {
        if (instance == null) {
            instance = new VideoDecoder();
        }
        return instance;
    }

    private native void initResources();

    /**
     * A repeat request for a running URL starts no new decode; it swaps in the new getter and
     * size. While paused, the task is parked instead, replacing any parked task for that URL.
     */
    public synchronized boolean decode(String url, int preferWidth, int preferHeight, IMicroVideoGetter getter) {
        if (url == null || getter == null || !isSoLoaded) {
            return false;
        }
        VideoDecodeTask oldTask = taskMap.get(url);
        if (oldTask == null) {
            VideoDecodeTask task = new VideoDecodeTask();
            task.setVideoUrl(url);
            task.setVideoGetter(getter);
            task.setPreferWidth(preferWidth);
            task.setPreferHeight(preferHeight);
            if (!taskPaused) {
                this.taskMap.put(url, task);
                Future future = executor.submit(task);
                futureMap.put(url, future);
            } else {
                this.pausedTaskMap.put(url, task);
            }
        } else {
            oldTask.setVideoGetter(getter);
            oldTask.setPreferWidth(preferWidth);
            oldTask.setPreferHeight(preferHeight);
        }
        return true;
    }

    @Deprecated
    public synchronized void removeTask(String url, VideoDecodeTask task) {
        // Tasks call this when they end or fail, which frees the URL for a new decode. A stopped
        // task leaves alone the task that replaced it.
        if (taskMap.get(url) == task) {
            this.taskMap.remove(url);
            this.futureMap.remove(url);
        }
    }

    public synchronized void stopDecode(String url) {
        if (url == null || !isSoLoaded) {
            return;
        }
        VideoDecodeTask task = taskMap.get(url);
        if (null != task) {
            // Only the task's flag is set; the Future is not cancelled, and removing the URL lets
            // a new decode start while the old run winds down.
            task.cancel();
            taskMap.remove(url);
        }
    }

    public synchronized void pauseAllTasks() {
        Log.d(LOG_TAG, "pauseAllTask");
        taskPaused = true;
        this.pausedTaskMap.putAll(taskMap);
        // The loop walks pausedTaskMap while stopDecode changes only taskMap, so no concurrent
        // modification occurs.
        for (String url : pausedTaskMap.keySet()) {
            this.stopDecode(url);
        }
        this.taskMap.clear();
    }

    public synchronized void resumeAllTasks() {
        // Cleared first so the decode calls below submit tasks instead of parking them; each URL
        // gets a fresh task built from the old getter and size.
        taskPaused = false;
        for (String url : pausedTaskMap.keySet()) {
            VideoDecodeTask task = pausedTaskMap.get(url);
            if (task != null) {
                this.decode(url, task.getPreferWidth(), task.getPreferHeight(), task.getVideoGetter());
            }
        }
        pausedTaskMap.clear();
    }


    public synchronized void stopAllTasks() {
        this.pauseAllTasks();
        // taskPaused stays true, so later decode calls are parked until resumeAllTasks.
        this.pausedTaskMap.clear();
    }
}
