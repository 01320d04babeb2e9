/*
 * Downloads short videos into a private cache directory and plays them into views through
 * background workers. Callers queue a view and url with loadVideo, and a single pending thread
 * routes each request. A request whose file is already on disk goes to the local playback queue;
 * otherwise it goes to the network queue, subject to a stored network status setting. Load workers
 * fetch files over HTTP, then requeue the waiting views for playback, while play workers hand each
 * file to the decoder and block until its finish or error callback. Two LRU caches group requests
 * for the same key, so one download or decode serves several views. The workers start only after
 * resume posts a message to the handler.
 */
package com.teltano.microvideo;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.ApiClient;
import com.teltano.loochadroid.model.FlowControlEntity;
import com.teltano.loochadroid.receiver.CacheClearReceiver;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.FlowControlBuffer;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.codec.HashCoder;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MicroVideoManager implements Handler.Callback {

    private static final String LOG_TAG = MicroVideoManager.class.getSimpleName();
    private static final boolean DEBUG_FLAG = true;

    /**
     * The only message the handler acts on; it starts the load and play workers.
     */
    private static final int MESSAGE_REQUEST_LOADING = 1;

    /**
     * Status values pushed to views through changeStatus: WAIT when the file is not on disk, LOCAL
     * when it is, LOADING during a download, and FAILED after a download or decode error.
     */
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_NEW = 0;
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_LOCAL = 3;
    /**
     * With this limit, the retry loop in LoadThread fetches a url at most twice per dequeued
     * request.
     */
    private static final int MAX_ATTEMP_LOAD_TIMES = 2;

    /**
     * Cache directory for downloaded files; isLocalFile builds each local path inside it.
     */
    public static final String MICRO_VIDEO_PATH = LoochaCookie.videoDir + "/.micro";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    private static volatile MicroVideoManager mManager;
    /**
     * Both counters only build worker names, and PLAY_THREAD_FLAG also picks which existing
     * PlayThread is reused.
     */
    private static int LOAD_THREAD_FLAG = 0;//加载线程数量
    private static int PLAY_THREAD_FLAG = 0;//播放线程数量

    private static final int MAX_LOAD_NUMBER = 4;
    private static final int MAX_PLAY_NUMBER = 4;

    /**
     * Static and shared by every worker; stop() sets it and resume() clears it. WorkThread checks
     * it between runOnce calls, and saveBitmapToLocalCache checks it on every chunk read.
     */
    private static volatile boolean stop = false;

    /**
     * Keeps requestLoading from posting more than one start message until stop() resets it.
     */
    private boolean mLoadingRequested;
    private boolean mPaused;

    /**
     * A Handler built without a Looper binds to the Looper of the thread that first calls
     * getInstance, so handleMessage runs there.
     */
    private final Handler mMainThreadHandler = new Handler(this);

    /**
     * Raised to 1 when workers are started, so a second start message is ignored; stop() resets it
     * to 0.
     */
    private AtomicInteger threadCount = new AtomicInteger();

    // 加载队列
    VideoPriorityBlockingQueue mPriorityBlockingQueue = new VideoPriorityBlockingQueue();
    // 本地播放队列
    VideoPriorityBlockingQueue mLocalPriorityBlockingQueue = new VideoPriorityBlockingQueue();
    // 待加载队列
    LinkedBlockingQueue<PendingVideo> mBlockingQueue = new LinkedBlockingQueue<PendingVideo>();

    /**
     * Each pool runs four long-lived workers, one per pool thread, because a worker loops inside
     * run until stop is set.
     */
    private ExecutorService playThreadPool = Executors.newFixedThreadPool(MAX_LOAD_NUMBER);
    private ExecutorService loadThreadPool = Executors.newFixedThreadPool(MAX_PLAY_NUMBER);
    /**
     * Capacity counts keys, not requests: mLoadCache groups requests by remote url and mPlayCache
     * by local path.
     */
    Cache mLoadCache = new Cache(10);
    Cache mPlayCache = new Cache(10);
    private PendWorkThread mPendWorkThread;

    /**
     * Lazily creates the single manager, locking only while the instance is still null.
     */
    public static MicroVideoManager getInstance() {
        if (mManager == null) {
            synchronized (MicroVideoManager.class) {
                if (mManager == null) {
                    mManager = new MicroVideoManager();
                }
            }
        }
        return mManager;
    }

    /**
     * Starting the pending thread here lets loadVideo requests flow into the queues at once, but
     * nothing downloads or plays until resume starts the workers.
     */
    private MicroVideoManager() {
        createDir(MICRO_VIDEO_PATH);
        mPendWorkThread = new PendWorkThread("PendWorkThread");
        mPendWorkThread.start();
    }

    void log(Object ... objects) {
    }

    /**
     * Monitor that downloads wait on while paused; resume() wakes them all with notifyAll.
     */
    protected final Object loadObj = new Object();

    @Override
    public boolean handleMessage(Message msg) { //异步请求处理
        boolean result = false;
        switch (msg.what) {
            case MESSAGE_REQUEST_LOADING: {
                result = true;
                // The message still counts as handled (true) when it is skipped because the
                // manager is paused or the workers already exist.
                if (mPaused || threadCount.get() > 0) {
                    break;
                }
                threadCount.incrementAndGet();
                // After a stop and a second start, LOAD_THREAD_FLAG keeps counting, so the new
                // workers get fresh names such as "load_thread 5".
                for (int i = 0; i < MAX_LOAD_NUMBER; i++) {
                    loadThreadPool.execute(new LoadThread("load_thread " + (++LOAD_THREAD_FLAG)));
                }
                for (int i = 0; i < MAX_PLAY_NUMBER; i++) {
                    playThreadPool.execute(PlayThread.getInstance("play_thread " + (++PLAY_THREAD_FLAG), PLAY_THREAD_FLAG, this));
                }
                break;
            }
        }
        return result;
    }

    /**
     * Runnable base for the workers: it renames the pool thread, lowers its priority and calls
     * runOnce until stop is set. An exception from one pass is printed and the loop continues.
     */
    private static abstract class WorkThread implements Runnable {
        private final String name;

        public WorkThread(String name) {
            this.name = name;
        }

        public void run() {
            // the pool thread that runs the worker takes its name
            Thread.currentThread().setName(name);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (!stop) {
                try {
                    runOnce();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public abstract void runOnce() throws Exception;
    }

    /**
     * Each instance plays one file at a time: play_url holds the local path being decoded. The
     * worker then waits on its own monitor until onFinish or onError for that path clears it and
     * calls notify.
     */
    private static class PlayThread extends WorkThread implements IMicroVideoGetter {
        private static PlayThread instance;
        private MicroVideoManager mMicroVideoManager;
        private static List<PlayThread> threads = new ArrayList<PlayThread>();
        private String play_url = null;

        private PlayThread(String threadName, MicroVideoManager mMicroVideoManager) {
            super(threadName);
            this.mMicroVideoManager = mMicroVideoManager;
        }

        /**
         * Creates instances until four exist, then reuses threads.get(threadFlag % 4), ignoring
         * the name and manager arguments. For example, flags 5 to 8 give indices 1, 2, 3 and 0.
         */
        public static PlayThread getInstance(String threadName, int threadFlag, MicroVideoManager mMicroVideoManager) {
            synchronized (PlayThread.class) {
                if (threads.size() >= MAX_PLAY_NUMBER) {
                    return threads.get(threadFlag % MAX_PLAY_NUMBER);
                } else {
                    instance = new PlayThread(threadName, mMicroVideoManager);
                    threads.add(instance);
                }
            }
            return instance;
        }

        /**
         * Blocks while a decode is running. It then takes the next local request, blocking when
         * the queue is empty, and starts decoding it.
         */
        @Override
        public void runOnce() throws Exception {
            synchronized (this) {
                while (play_url != null) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (play_url != null) {
                return;
            }
            // Every local-queue entry has had localUrl filled in by isLocalFile before it was
            // queued.
            PendingVideo video = mMicroVideoManager.mLocalPriorityBlockingQueue.take();
            // checkIsSameView runs first, so isVisible is only called when the weak reference
            // still holds a view bound to this url.
            if (checkIsSameView(video) == false || video.videoCachable.get().isVisible() == false) {
                return;
            }
            // A false result means another worker is already decoding this path; the request just
            // joins that group and gets its frames through onGetFrame.
            if(mMicroVideoManager.mPlayCache.put(video.localUrl, video) == false){
                return;
            }
            if(DEBUG_FLAG){
                mMicroVideoManager.log(this, " ", this.hashCode(), " start play : ", video.url);
            }
            int Width = video.videoCachable.get().getDisplayWidth();
            int Height = video.videoCachable.get().getDisplayHeight();
            // Set before decode starts, so the next runOnce pass waits until this file's callback
            // arrives.
            play_url = video.localUrl;
            VideoDecoder.getInstance().decode(video.localUrl,  Width, Height, this);
            if(DEBUG_FLAG){
                mMicroVideoManager.log(this, " ", this.hashCode(), " waiting play finish : ", video.url);
            }
        }

        /**
         * Iterates a copy of the group for this path and pushes the frame to every view still
         * bound and visible. The local flag named stop shadows the static field; when no view
         * takes the frame, the decoder is told to stop this path.
         */
        @Override
        public void onGetFrame(Bitmap bitmap, String uid) {
            boolean stop = true;
            List<PendingVideo> videoList = mMicroVideoManager.mPlayCache.getClone(uid);
            if (videoList != null) {
                for (PendingVideo video : videoList) {
                    VideoCachable videoCachable = video.videoCachable.get();
                    if (checkIsSameView(video) && videoCachable.isVisible()) {
                        videoCachable.setBitmap(bitmap, video.url);
                        stop = false;
                    }
                }
            }
            if (stop) {
                VideoDecoder.getInstance().stopDecode(uid);
            }
        }

        /**
         * Removes the group and tells each still-bound view that playback stopped. rePlay then
         * queues the view again, so a file loops for as long as its view stays bound and visible
         * and the manager is not paused.
         */
        @Override
        public void onFinish(String uid) {
            List<PendingVideo> videoList = mMicroVideoManager.mPlayCache.remove(uid);
            if (videoList != null) {
                for (PendingVideo video : videoList) {
                    if (checkIsSameView(video)) {
                        VideoCachable videoCachable = video.videoCachable.get();
                        videoCachable.onStop(video.url);
                        mMicroVideoManager.rePlay(video);
                    }
                }
            }
            if(DEBUG_FLAG){
                mMicroVideoManager.log(this, " ", this.hashCode(), " play finish : ", uid);
            }
            // Only the callback for this worker's current path releases it from the wait in
            // runOnce.
            if (play_url != null && play_url.equals(uid)) {
                play_url = null;
                synchronized (this) {
                    this.notify();
                }
            }
        }

        /**
         * Marks each still-bound view as failed and deletes the file, then releases the worker as
         * onFinish does.
         */
        @Override
        public void onError(String uid, int errCode) {
            List<PendingVideo> videoList = mMicroVideoManager.mPlayCache.remove(uid);
            if (videoList != null) {
                for (PendingVideo video : videoList) {
                    if (checkIsSameView(video)) {
                        VideoCachable videoCachable = video.videoCachable.get();
                        videoCachable.onFail(video.url);
                        video.changeStatus(STATUS_FAILED);
                    }
                }
            }
            if(DEBUG_FLAG){
                mMicroVideoManager.log(this, " ", this.hashCode(), " play error : ", uid, " error code: ", errCode);
            }
            File uidFile = new File(uid);
            // Only files inside the cache directory are deleted; a path accepted as-is by
            // isLocalFile is kept. A deleted file is downloaded again on the next request.
            if (uidFile.exists() && uid.startsWith(MICRO_VIDEO_PATH + "/")) {
                uidFile.delete(); //失败删掉文件
            }
            if (play_url != null && play_url.equals(uid)) {
                play_url = null;
                synchronized (this) {
                    this.notify();
                }
            }
        }
    }

    /**
     * An inner class rather than a static one, because it reads the manager's queues, caches and
     * helpers directly.
     */
    private class LoadThread extends WorkThread {
        LoadThread(String threadName) {
            super(threadName);
        }

        /**
         * Takes one network request and downloads its file. Views asking for the same url while
         * the download runs are served from the same result.
         */
        @Override
        public void runOnce() throws Exception {
            PendingVideo video = mPriorityBlockingQueue.take();
            String url = video.url;
            String tarPath = video.localUrl;
            // A false result means this url is already downloading; the request joins that group
            // and is handled when that worker finishes.
            if (mLoadCache.put(url, video) == false) {
                return;
            }
            if(DEBUG_FLAG){
                log(this, " ", this.hashCode(), " start download : ", url);
            }
            boolean success = false;
            int times = 0;
            // Each pass re-reads the group, so views that joined or were rebound in the meantime
            // are seen. The loop also ends when stop is set.
            while (success == false && !stop) {
                List<PendingVideo> videoList = mLoadCache.getClone(url);
                if (videoList == null) {
                    break;
                }
                // 标记仍绑定该地址的视图为加载中
                boolean hasView = false;
                for (PendingVideo item : videoList) {
                    if (checkIsSameView(item)) {
                        item.changeStatus(STATUS_LOADING);
                        hasView = true;
                    }
                }
                // For example, after two failed fetches times is 2, so the third pass drops the
                // group without fetching again. The group is also dropped once no view is still
                // bound to the url.
                if (times >= MAX_ATTEMP_LOAD_TIMES || !hasView) {
                    mLoadCache.remove(url);
                    break;
                }
                // localUrl of the request taken from the queue is the download target, so it must
                // have been filled in by isLocalFile before the request was queued.
                if (getHttpVideo(url, tarPath)) {
                    List<PendingVideo> successVideoList = mLoadCache.remove(url);
                    // When no view is still bound, success stays false. The next pass then finds
                    // the group gone and leaves the loop.
                    for (PendingVideo item : successVideoList) {
                        if (checkIsSameView(item) && item.isLocalFile()) {
                            item.videoCachable.get().downloadComplete(item.localUrl);
                            rePlay(item);
                            success = true;
                        } else {
                            item.changeStatus(STATUS_FAILED); //下载文件出现异常但已被回收
                        }
                    }
                }
                times++;
            }
            if(DEBUG_FLAG){
                log(this, " ", this.hashCode(), " download finish : ", url);
            }
        }
    }

    /**
     * Ensures the cache directory exists; a plain file at that path is deleted and replaced by a
     * directory.
     */
    private void createDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs(); //不存在创建文件夹
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdirs(); //不是文件夹删除重建
        }
    }

    /**
     * Pauses first, then resets the start guards so the next resume can start workers again. It
     * sets the stop flag, which ends worker loops and aborts downloads at their next chunk. Both
     * work queues and both caches are emptied, while requests in the pending queue stay until
     * resume.
     */
    public void stop() {
        pause(); // 释放所有
        mLoadingRequested = false;
        threadCount.set(0);
        stop = true;
        this.mPriorityBlockingQueue.clear();
        this.mLocalPriorityBlockingQueue.clear();
        try {
            this.mPlayCache.evictAll();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        try {
            this.mLoadCache.evictAll();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        VideoDecoder.getInstance().stopAllTasks();
        log("stop micro video manager");
        CacheClearReceiver.deleteExpiredMicroVideos();
        System.gc();
    }

    /**
     * Drops only requests waiting for download; downloads already running and the pending queue
     * are untouched.
     */
    public void clear() {
        this.mPriorityBlockingQueue.clear();
    }

    /**
     * While paused, rePlay ignores requests, running downloads block before writing their next
     * chunk, and the pending thread stops after its current item.
     */
    public void pause() {
        log("pause micro video manager");
        mPaused = true;
        mPendWorkThread.onPause();
    }

    /**
     * Posts the start message if it has not been posted yet, clears both flags and wakes the
     * pending thread and any downloads waiting on loadObj.
     */
    public void resume() {
        log("resume micro video manager - mLoadingRequested: " + mLoadingRequested);
        requestLoading();
        mPaused = false;
        stop = false;
        mPendWorkThread.onResume();
        synchronized (loadObj) {
            loadObj.notifyAll();
        }
    }

    /**
     * Posts at most one start message until stop() resets mLoadingRequested.
     */
    private void requestLoading() {
        if (!mLoadingRequested) {
            mLoadingRequested = true;
            mMainThreadHandler.sendEmptyMessage(MESSAGE_REQUEST_LOADING);
        }
    }

    /**
     * Replaces any equal request in all three queues with the new one. Equality compares the urls
     * the views currently report, so older requests from a view that now shows this url are
     * dropped too. A null or empty url only removes requests and queues nothing.
     */
    public void loadVideo(VideoCachable videoCachable, String url, int priority) {
        PendingVideo pending = new PendingVideo(videoCachable, url, priority);
        mPriorityBlockingQueue.clean(pending);
        mLocalPriorityBlockingQueue.clean(pending);
        mBlockingQueue.remove(pending);
        if (!TextUtils.isEmpty(url)) {
            log("add queue : ",url);
            mBlockingQueue.add(pending);
        }
    }

    /**
     * Uses priority 1. When the file is already on disk, downloadComplete runs at once on the
     * caller's thread. Otherwise the request goes straight onto the network queue, skipping the
     * pending thread and its network status check.
     */
    public void download(VideoDownload videoDownload){
        String url = videoDownload.getUrl();
        PendingVideo videoDownloadPending =  new PendingVideo(videoDownload, url, 1);
        if(videoDownloadPending.isLocalFile()){
            videoDownload.downloadComplete(videoDownloadPending.localUrl);
        } else {
            mPriorityBlockingQueue.clean(videoDownloadPending);
            mPriorityBlockingQueue.add(videoDownloadPending);
        }
    }

    private void reLoad(PendingVideo video) {
        mPriorityBlockingQueue.clean(video);
        mLocalPriorityBlockingQueue.clean(video);
        mBlockingQueue.remove(video);
        if (!TextUtils.isEmpty(video.url)) {
            mBlockingQueue.add(video);
        }
    }

    /**
     * Queues a request for playback again, first removing an equal entry. Nothing happens when the
     * manager is paused or the view is gone, rebound or hidden.
     */
    void rePlay(PendingVideo video) {
        if (video == null || mPaused) {
            return;
        }
        VideoCachable videocachable = video.videoCachable.get();
        if (!checkIsSameView(video) || !videocachable.isVisible()) {
            return;
        }
        log("add local queue : ",video.url);
        mLocalPriorityBlockingQueue.clean(video);
        mLocalPriorityBlockingQueue.add(video);
    }

    // 加载小视频文件
    boolean getHttpVideo(String picUrl, String tarPath) {
        // For example, "videos/a.mp4" becomes the core host plus "/videos/a.mp4" plus the url
        // suffix. The unchanged picUrl is passed on as the key, so progress reaches the mLoadCache
        // group keyed by that url.
        String requestUrl = picUrl;
        StringBuilder sb = new StringBuilder();
        // Anything not starting with "http:" or "https:" is treated as a server path: the core host is
        // prefixed, a slash is added if missing, and the URL suffix is appended. picUrl must be
        // non-empty here.
        if (!picUrl.toLowerCase().startsWith("http:") && !picUrl.toLowerCase().startsWith("https:")) {
            if (picUrl.charAt(0) == '/') {
                sb.append(LoochaCookie.getCoreServerHost()).append(picUrl);
            } else {
                sb.append(LoochaCookie.getCoreServerHost()).append("/").append(picUrl);
            }
            sb.append(AppConstants.getUrlSuffix());
            requestUrl = sb.toString();
        }
        return downLoadCacheFile(requestUrl, new File(tarPath), picUrl);
    }

    /**
     * Makes a blocking OkHttp call and saves the body only on status 200; any other code closes
     * the body and returns false. For a 200 response, the body stream is closed in the finally
     * block.
     */
    private boolean downLoadCacheFile(String imageUrl, File file, String uid) {

        boolean success = false;
        InputStream is = null;
        try {
            URL url = new URL(imageUrl);
            Request request = new Request.Builder().url(url.toString()).build();
            Response response = ApiClient.getInstance().getClient()
                    .newCall(request).execute();
            if (response.code() == 200) {
                ResponseBody entity = response.body();
                is = entity.byteStream();
                if (is != null) {
                    success = saveBitmapToLocalCache(is, file, imageUrl, entity.contentLength(), uid);
                }
            } else {
                response.body().close();
            }

        } catch (OutOfMemoryError outOfMemoryError) {
            // An OutOfMemoryError leads to a 200 ms pause and a false result, which the load loop
            // counts as one failed attempt.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;

    }

    /**
     * Single thread that moves requests from the pending queue to the network or local queue. The
     * pause flag is checked once per item, and the thread waits on its own monitor until onResume
     * notifies it.
     */
    class PendWorkThread extends Thread {

        private boolean pasuse = false;

        public PendWorkThread(String name) {
            super(name);
        }

        public void onResume() {
            pasuse = false;
            synchronized (this) {
                this.notify();
            }
        }

        public void onPause() {
            pasuse = true;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            while (true) {
                synchronized (this) {
                    while (pasuse) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    PendingVideo video = mBlockingQueue.take();
                    int microVideoStatus = LoochaCookie.getMicroVideoStatus();
                    // Status 2 admits every request and status 1 admits requests only while Wi-Fi
                    // is connected. Any other case drops the request without changing its status
                    // or telling its view.
                    if (microVideoStatus == 2 ||
                            (microVideoStatus == 1
                                    && NetworkUtils.isWifiConnected(LoochaApplication.getInstance().getApplicationContext()))) {
                        // isLocalFile also fills in localUrl and sets the status to LOCAL or WAIT,
                        // which the workers rely on later.
                        if (video.isLocalFile()) {
                            log("add local queue : ",video.url);
                            mLocalPriorityBlockingQueue.offer(video);
                        } else {
                            log("add net queue : ",video.url);
                            mPriorityBlockingQueue.offer(video);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt empties the pending queue, but the loop keeps running.
                    e.printStackTrace();
                    mBlockingQueue.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the view through a weak reference, so a queued request does not keep the view alive.
     * Once the view is collected, checkIsSameView is false and the request is skipped.
     */
    private static class PendingVideo implements Comparable<PendingVideo> {
        public WeakReference<VideoCachable> videoCachable;
        //网络请求路径
        public String url;
        //本地存储路径
        public String localUrl;
        public int priority = 0;
        private int status = STATUS_NEW;

        public PendingVideo(VideoCachable ivideoCachable, String url, int priority) {
            this.videoCachable = new WeakReference<VideoCachable>(ivideoCachable);
            this.url = url;
            this.priority = priority;
            this.status = STATUS_NEW;
        }

        /**
         * Notifies the view only when the status really changes and the view still exists.
         */
        public void changeStatus(int in) {
            if (status != in) {
                status = in;
                if (videoCachable.get() != null) {
                    videoCachable.get().statusChanged(status);
                }
            }
        }

        /**
         * Fills in localUrl on first use and reports whether that file exists, setting the status
         * to LOCAL or WAIT as a side effect.
         */
        public boolean isLocalFile() {
            boolean isLocalFile = false;
            try {
                // A url that already points at the SD card path is used as the local file path
                // directly, with no copy made.
                if (url.contains(FileUtils.SD_CARD_PATH)) {
                    localUrl = url;
                } else if (TextUtils.isEmpty(localUrl)) {
                    StringBuilder temp = new StringBuilder();
                    String md5 = HashCoder.encode(url.getBytes(), 16);
                    int length = md5.length();
                    // Keeps only the last 125 characters of the hash, so a 200-character hash
                    // keeps characters 75 to 199. A hash of 125 or fewer characters is used whole.
                    if (length > 128 - 3) {
                        md5 = md5.substring(length - (128 - 3));
                    }
                    temp.append(MICRO_VIDEO_PATH).append("/").append(md5).append(".mp4");
                    localUrl = temp.toString();
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            // If hashing threw, localUrl stays empty and the request counts as not local, with
            // status WAIT.
            if (!TextUtils.isEmpty(localUrl) && new File(localUrl).exists()) {
                isLocalFile = true;
            }
            changeStatus(isLocalFile ? STATUS_LOCAL : STATUS_WAIT);
            return isLocalFile;
        }

        /**
         * Lower priority values sort first; the result is the difference of the two values.
         */
        @Override
        public int compareTo(PendingVideo another) {
            return priority - another.priority;
        }

        /**
         * When both views are alive, two requests are equal if the views report the same url,
         * whatever url each request holds. If either view has been collected, two requests are
         * equal only when both have been.
         */
        @Override
        public boolean equals(Object o) {
            boolean isEqual = false;
            if (o instanceof PendingVideo) {
                PendingVideo another = (PendingVideo) o;
                if (another.videoCachable.get() != null
                        && videoCachable.get() != null) {
                    isEqual = TextUtils.equals(another.videoCachable.get().getUrl(), videoCachable.get().getUrl());
                } else if (another.videoCachable.get() == videoCachable.get()) {
                    isEqual = true;
                }
            }
            return isEqual;
        }
    }

    /**
     * Maps a key to every request waiting on the same work. The LruCache capacity counts keys, so
     * an evicted key drops its whole group.
     */
    private static class Cache extends LruCache<String, List<PendingVideo>> {

        public Cache(int max) {
            super(max);
        }

        //true new false add
        public synchronized boolean put(String key, PendingVideo video) {
            // Returns true only for the first request on a key, which must then do the work; later
            // requests are appended and get false.
            boolean isNew = false;
            List<PendingVideo> videos = get(key);
            if (videos == null) {
                try {
                    videos = new ArrayList<PendingVideo>();
                    put(key, videos);
                    isNew = true;
                } finally {
                    if (videos != null) {
                        videos.add(video);
                    }
                }
            } else if (videos != null) {
                videos.add(video);
            }
            return isNew;
        }

        /**
         * Returns a copy so callers can iterate without holding the cache lock while other threads
         * add requests.
         */
        public synchronized List<PendingVideo> getClone(String key) {
            List<PendingVideo> temp = get(key);
            return temp == null ? null : new ArrayList<PendingVideo>(temp);
        }

        /**
         * Runs under the cache lock and sends the percentage to every request in the group whose
         * view is still bound to its url.
         */
        public synchronized void noticeProgress(String key, int progress) {
            List<PendingVideo> temp = get(key);
            for (PendingVideo video : temp) {
                if (checkIsSameView(video)) {
                    video.videoCachable.get().onProgress(key, progress);
                }
            }
        }
    }

    /**
     * A FIFO queue whose offer drops the oldest entry when more than 100 are waiting. For example,
     * at 101 entries, offer removes the head and then adds, leaving 101.
     */
    private static class VideoPriorityBlockingQueue extends LinkedBlockingQueue<PendingVideo> {
        private static final long serialVersionUID = 1L;

        public boolean clean(PendingVideo video) {
            return this.remove(video);
        }

        @Override
        public boolean offer(PendingVideo e) {
            if (size() > 100) {
                poll();
            }
            return super.offer(e);
        }
    }

    /**
     * True only while the view is alive and still reports this request's url. A view rebound to
     * another url makes late results for the old request get ignored.
     */
    public static boolean checkIsSameView(PendingVideo tagetVideo) {
        if (tagetVideo.videoCachable.get() == null) {
            return false;
        }
        return tagetVideo.url.equals(tagetVideo.videoCachable.get().getUrl());
    }

    /**
     * Streams the body into a ".tmp" file and renames it over the target only when at least
     * totalLen bytes were written and the file is not empty. A stop during the read throws an
     * IOException, which is caught below and ends in a false result.
     */
    private boolean saveBitmapToLocalCache(InputStream is, File file, String cacheKey, long totalLen, String uid) throws IOException {
        if (is == null) {
            return false;
        }
        BufferedOutputStream bos = null;
        // Writing to a side file keeps a partly written download from ever passing the existence
        // check in isLocalFile.
        File tmp = new File(file.getPath() + ".tmp");
        int currentLen = 0;
        int oldProgress = 0;    //记录上次发送的进度
        try {
            File dir = tmp.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            tmp.createNewFile();
            bos = new BufferedOutputStream(new FileOutputStream(tmp), 8 * 1024);
            //create a buffer...
            byte[] buff = new byte[4096];
            int len = 0;
            while ((len = is.read(buff)) != -1) {
                if (stop) {
                    log("task has been stopped");
                    throw new IOException("task has bean stopped");
                }

                // Holds the download before writing while paused; resume() wakes it through
                // loadObj.notifyAll.
                while (mPaused) {
                    log("task has called paused");
                    try {
                        synchronized (loadObj) {
                            loadObj.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                bos.write(buff, 0, len);
                currentLen += len;
                // Multiplying by 100L does the math in long, so sizes above about 21,474,836 bytes
                // cannot overflow. For example, 500,000 of 2,000,000 bytes gives 25, and progress
                // is sent only when the percentage rises.
                int progress = (int) ((currentLen * 100L) / totalLen);
                if (progress > oldProgress) {
                    oldProgress = progress; //刷新进度条
                    this.mLoadCache.noticeProgress(uid, progress);
                }
            }
            bos.flush();//清理缓冲区，将文件真实写入文件
            bos.close();
            if (tmp.exists()) {
                // When OkHttp reports the length as -1 (unknown), any non-empty file passes this
                // check.
                if (tmp.length() >= totalLen && tmp.length() > 0) {
                    tmp.renameTo(file);
                    return true;
                } else {
                    return false;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // Every IOException, including the stop abort, also trims the cache files.
            CacheClearReceiver.trimCacheFilesByRatio();
        } finally {
            if (bos != null) {
                bos.close();
            }
            final int value;
            // The byte count recorded for flow control is capped at the reported content length.
            if (currentLen > totalLen) {
                value = (int) totalLen;
            } else {
                value = currentLen;
            }
            FlowControlEntity entity = new FlowControlEntity(4, cacheKey, 0, value, LoochaCookie.networkConnected);
            FlowControlBuffer.getInstance().addEntity(entity);
        }
        return false;
    }
}
