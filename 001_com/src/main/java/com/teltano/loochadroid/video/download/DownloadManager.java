/*
 * Keeps a single queue of video downloads. A fixed-size thread pool (one thread by default) runs
 * DownloadTask runnables, a map keyed by CacheVideo.getKey() tracks the tasks the manager knows
 * about, and the _video table holds each video's _state. Tasks report back through a Handler on
 * its own HandlerThread: a message with what 1 drops the task from the map and, unless the new
 * state is 1, calls refreshTasks to pull the next waiting row from the table, so downloads follow
 * one another. String events from EventBus on network changes move rows between states 1 and 4 and
 * pause or resume work. restoreTasks, refreshTasks and startTask all reach submitTask through
 * addTask.
 */
package com.teltano.loochadroid.video.download;

import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.model.CacheVideoEvent;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.loochadroid.video.event.ProgressEvent;
import com.teltano.loochadroid.video.event.RateEvent;
import com.teltano.loochadroid.video.event.StateEvent;
import com.teltano.loochadroid.video.event.TotalProgressEvent;
import com.teltano.loochadroid.video.entity.VideoNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载任务管理类
 */
public class DownloadManager {
    /**
     * Keyed by CacheVideo.getKey(). Insertion order is kept, so refreshTasks and restoreTasks
     * resubmit tasks in the order they were added. Each initWithThreads call replaces it with a
     * new empty map.
     */
    public volatile LinkedHashMap<String, DownloadTask> tasks;
    private ThreadPoolExecutor executor;
    /**
     * The executor's own work queue, cast so that tasks not yet picked up by a worker can be
     * checked for and removed.
     */
    private LinkedBlockingQueue<Runnable> queue;
    private Handler handler;
    /**
     * Serves both as the pool size and as the cap on queued tasks in submitTask.
     */
    private int maxThreads;
    /**
     * Held by pauseAll, cancelAll and restoreTasks while they walk tasks.
     */
    private Lock lock;
    /**
     * Set on the first network event, so the stale-state reset runs once per instance.
     */
    private boolean initialized = false;

    /**
     * Goes through initDefault, so the first getInstance call registers with EventBus and starts
     * the pool and the HandlerThread.
     */
    private DownloadManager() {
        lock = new ReentrantLock(false);
        initDefault();
    }

    /**
     * Holder idiom: the JVM builds INSTANCE once, lazily, when getInstance first touches this
     * class.
     */
    private static class SingletonHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    /**
     * update下载状态
     */
    private void resetDownloadingStates() {
        // Rows left in state 2 or 1 by an earlier run have no live task after startup. This moves
        // them all to state 4 and clears the human-pause flag, so the next wifi event's
        // resumeWaitingTasks puts them back in line.
        StringBuilder sb = new StringBuilder();
        sb.append("update _video set _state=")
                .append(4).
                append(" , _is_pause_by_human='false' ").
                append(" where _state in ( ")
                .append(2)
                .append(",")
                .append(1)
                .append(")");
        VideoCacheManager.getInstance().execSql(sb.toString());
    }

    /**
     * 网络切换事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(String event) {
        // Runs on EventBus's background thread. The reset comes before the switch so that a first
        // wifi event at once requeues the rows it has just moved to 4.
        if (!initialized) {
            //重置下载中和等待中的状态
            resetDownloadingStates();
            initialized = true;
        }
        // Any other string posted on EventBus has no effect beyond the one-time reset.
        switch (event) {
            case "event_network_state_wifi":
                resumeWaitingTasks();
                break;
            case "event_network_state_not_wifi":
                //非WiFi网络
                if (!CampusSettings.allowNonWifiDownload) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("update _video set _state =").
                            append(4).
                            append(" where _is_pause_by_human='false' and _state=")
                            .append(1);
                    VideoCacheManager.getInstance().execSql(sb.toString());
                    pauseAll();
                }
                break;

        }
    }

    /**
     * Moves rows from 4 back to 1, except those the user paused. refreshTasks runs only when
     * execSql reports success.
     */
    private void resumeWaitingTasks() {
        StringBuilder sb = new StringBuilder();
        sb.append("update _video set _state =").
                append(1).
                append(" where _is_pause_by_human='false' and _state=")
                .append(4);
        if (VideoCacheManager.getInstance().execSql(sb.toString())) {
            refreshTasks();
        }
    }

    /**
     * 获取manager instance
     */
    public static DownloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 默认1个线程下载
     */
    public void initDefault() {
        initWithThreads(1);
    }

    /**
     * 初始化
     *
     * @param threads 几个线程
     */
    public void initWithThreads(int threads) {
        // Registration is skipped when this instance is already registered, because EventBus
        // throws on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        maxThreads = threads;
        // Core and maximum sizes are equal and the queue is unbounded, so the 2000 ms keep-alive
        // does not retire core threads.
        executor = new ThreadPoolExecutor(maxThreads, maxThreads, 2000, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

            // Numbers threads from 1, giving names video_download_s #1, #2 and so on.
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            @Override
            public Thread newThread(@NonNull Runnable r) {
                return new Thread(r, "video_download_s #" + threadCounter.getAndIncrement());
            }
        });
        queue = (LinkedBlockingQueue<Runnable>) executor.getQueue();
        // Reinitialising drops the old map, so tasks from a previous pool are no longer tracked.
        tasks = new LinkedHashMap<String, DownloadTask>();
        //通知UI
        HandlerThread handlerThread = new HandlerThread("VideoDownloadManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Forwards the rate string that DownloadTask.calculateRate stored on the
                    // video.
                    case 3: {
                        CacheVideo video = (CacheVideo) msg.obj;
                        VideoNotification videoNotification = new VideoNotification();

                        RateEvent rateEvent = new RateEvent();
                        rateEvent.addRate(video.tvid, video.vid, video.rate);
                        videoNotification.eventName = "rate";
                        videoNotification.videoEvent = rateEvent;
                        VideoCacheManager.getInstance().dispatchNotification(videoNotification);
                        break;
                    }
                    case 2: { //更新progress
                        CacheVideo video = (CacheVideo) msg.obj;
                        VideoNotification videoNotification = new VideoNotification();

                        ProgressEvent progressEvent = ProgressEvent.getInstance();

                        long process = ConvertUtil.returnLong(video.completed_size);
                        long total = ConvertUtil.returnLong(video.size);
                        // Example: completed 5,300,000 and size 5,000,000 give a total of
                        // 5,300,000 + 102,400 = 5,402,400, so the reported progress stays below
                        // the total.
                        if (process > total) { //已下载超过总大小时，调整总大小
                            total = process + 100 * 1024;
                        }
                        progressEvent.addProgress(video.tvid, video.vid, process, total);
                        videoNotification.eventName = "single_progress";
                        videoNotification.videoEvent = progressEvent;
                        VideoCacheManager.getInstance().dispatchNotification(videoNotification);
                        break;
                    }
                    case 1: { //状态
                        CacheVideo video = (CacheVideo) msg.obj;
                        // A what-1 message is only sent for a non-null state other than 2. The
                        // task leaves the map before the refresh; otherwise refreshTasks could
                        // resubmit it.
                        tasks.remove(video.getKey());

                        // State 1 arrives only through updateState's override for a cancelled
                        // task, and no refresh follows it.
                        if (video.state != 1) {
                            refreshTasks();
                        }
                        VideoNotification videoNotification = new VideoNotification();
                        StateEvent stateEvent = new StateEvent();
                        stateEvent.addState(video.tvid, video.vid, video.state, video.deleted);
                        videoNotification.eventName = "state";
                        videoNotification.videoEvent = stateEvent;
                        VideoCacheManager.getInstance().dispatchNotification(videoNotification);
                        EventBus.getDefault().post(new CacheVideoEvent("action_cache_wx_video", video.tvid, video.state));
                        // After state 5, this tvid/vid row's _stream_info is set to null. Both ids
                        // go through sqlLiteral, so quotes in them are escaped.
                        if (video.state == 5) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("update _video set _stream_info = null where _tv_id = ")
                                    .append(sqlLiteral(video.tvid)).append(" and _v_id = ").append(sqlLiteral(video.vid));
                            VideoCacheManager.getInstance().execSql(sb.toString());
                        }
                        break;
                    }
                    // Sent when a task enters state 2. It gives the same notifications as case 1,
                    // but the task stays in the map and no refresh happens.
                    case 4: { //状态
                        CacheVideo video = (CacheVideo) msg.obj;

                        VideoNotification videoNotification = new VideoNotification();
                        StateEvent stateEvent = new StateEvent();
                        stateEvent.addState(video.tvid, video.vid, video.state, video.deleted);
                        videoNotification.eventName = "state";
                        videoNotification.videoEvent = stateEvent;
                        VideoCacheManager.getInstance().dispatchNotification(videoNotification);
                        EventBus.getDefault().post(new CacheVideoEvent("action_cache_wx_video", video.tvid, video.state));
                        break;
                    }
                    case 5: {
                        // msg.obj is null for this message. Totals come from getTotalSizes (first
                        // is the downloaded size, second the total), with the same overflow
                        // adjustment as case 2.
                        Pair<Long, Long> pair = VideoCacheManager.getInstance().getTotalSizes();
                        if (pair != null) {
                            VideoNotification videoNotification = new VideoNotification();
                            TotalProgressEvent totalProgressEvent = TotalProgressEvent.getInstance();
                            long total = pair.second;
                            long progress = pair.first;
                            if (progress > total) { //已下载超过总大小时，调整总大小
                                total = progress + 100 * 1024;
                            }
                            totalProgressEvent.setProgress(progress, total);
                            videoNotification.eventName = "total_progress";
                            videoNotification.videoEvent = totalProgressEvent;
                            VideoCacheManager.getInstance().dispatchNotification(videoNotification);
                        }
                        break;
                    }
                }
            }
        };
    }


    /**
     * Reuses the task already tracked under this key, so the same Runnable instance is resubmitted
     * instead of a second one being made.
     */
    private void addTask(CacheVideo video) {
        DownloadTask task = tasks.get(video.getKey());
        if (task != null) {
            submitTask(task);
        } else {
            submitTask(new DownloadTask(video));
        }
    }

    /**
     * 加入下载队列
     */
    private void submitTask(DownloadTask task) {
        CacheVideo video = task.getVideo();
        // Ignores a task with no video or a row in state 5.
        if (video == null || (video.state != null && video.state == 5)) {
            return;
        }
        // The task is recorded even when it is not executed below, so a later refreshTasks that
        // tracks more than one task resubmits it.
        tasks.put(video.getKey(), task);
        // Example with maxThreads 1: with one task running the queue is empty, so a second task is
        // queued; a third finds a queue size of 1 and is only recorded. A task already queued is
        // not queued twice.
        if (queue.contains(task) || queue.size() >= maxThreads) {
            return;
        }
        executor.execute(task);
    }


    /**
     * 暂停一个任务
     *
     * @param key
     */
    public void pauseTask(String key) {
        DownloadTask t = tasks.get(key);
        if (t != null) {
            // Taking the task out of the pending queue first keeps a task that has not started
            // from ever running. A running task sees stopped and reports its own final state.
            if (queue.contains(t)) {
                queue.remove(t);
            }
            t.pause();
            tasks.remove(key);
        }
    }

    /**
     * 取消一个任务
     *
     * @param key
     */
    public void removeTask(String key) {
        DownloadTask t = tasks.get(key);
        if (t != null) {
            // Calls pause rather than cancel, so the task's destroyed flag stays false and its
            // final report stays 4, not 1.
            t.pause();
            queue.remove(t);
            tasks.remove(key);
        }
    }

    /**
     * 暂停所有任务
     */
    public void pauseAll() {
        lock.lock();
        try {
            for (DownloadTask t : tasks.values()) {
                if (t != null) {
                    if (queue.contains(t)) {
                        queue.remove(t);
                    }
                    t.pause();
                }
            }
            // The map is cleared after pausing, so the state messages from stopping tasks find
            // nothing to remove, and the refresh they trigger starts from the table.
            tasks.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 正在下载的任务变为等待状态: the running downloads stop and wait in the table for their turn again
     */
    public void resetRunningToWaiting() {
        // Stops the tasks first, then moves the table's state-2 rows to 1.
        pauseAll();
        VideoCacheManager.getInstance().execSql("update _video set _state=1 where _state=2");
    }

    /**
     * 取消所有任务
     */
    public void cancelAll() {
        lock.lock();
        try {
            for (DownloadTask t : tasks.values()) {
                if (t != null) {
                    if (queue.contains(t)) {
                        queue.remove(t);
                    }
                    // cancel sets destroyed as well as stopped, so updateState turns each task's
                    // final report into state 1.
                    t.cancel();
                }
            }
            tasks.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 初始化任务队列
     */
    public void restoreTasks() {
        lock.lock();
        try {
            // With no tracked tasks, loads the oldest non-deleted row in state 1 by _create_time,
            // limited to one row. Otherwise it resubmits each tracked task.
            if (tasks.size() == 0) {
                String sql = "SELECT * FROM _video WHERE _state = 1  AND  ( _deleted is null or _deleted != 'true')  order by _create_time  limit 1";
                ArrayList<CacheVideo> list = VideoCacheManager.getInstance().queryVideos(sql, false);
                if (list != null) {
                    for (CacheVideo video : list) {
                        addTask(video);
                    }
                }
            } else {
                for (DownloadTask task : tasks.values()) {
                    addTask(task.getVideo());
                }
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * 刷新任务队列
     */
    public void refreshTasks() {
        // The table is queried while at most one task is tracked, so a single tracked task does
        // not block the next waiting row. addTask reuses that task if the row has its key.
        if (tasks.size() <= 1) {
            String sql = "SELECT * FROM _video WHERE _state = 1  AND  ( _deleted is null or _deleted != 'true')  order by _create_time  limit 1";
            ArrayList<CacheVideo> list = VideoCacheManager.getInstance().queryVideos(sql, false);
            if (list != null) {
                for (CacheVideo video : list) {
                    addTask(video);
                }
            }
        } else {
            // submitTask puts each task back under a key already in the map, which does not change
            // the map's structure, so this loop is not disturbed.
            for (DownloadTask task : tasks.values()) {
                addTask(task.getVideo());
            }
        }
    }


    /**
     * 开始下载
     *
     * @param tvId
     * @param vId
     */
    public void startTask(String tvId, String vId) {
        // Queues the first row that matches both escaped ids; nothing happens when no row matches.
        StringBuilder sb = new StringBuilder();
        sb.append("select * from _video where _tv_id = ").append(sqlLiteral(tvId))
                .append(" and _v_id = ").append(sqlLiteral(vId));
        ArrayList<CacheVideo> list = VideoCacheManager.getInstance().queryVideos(sb.toString(), false);
        if (list != null && list.size() > 0) {
            CacheVideo video = list.get(0);
            addTask(video);
        }
    }


    /**
     * DownloadTask.sendMessage posts through this handler, which initWithThreads sets.
     */
    public Handler getHandler() {
        return handler;
    }

    private static String sqlLiteral(Object value) {
        // String.valueOf turns null into the text null, which is then quoted as a string literal,
        // not SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


}
