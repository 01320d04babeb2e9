/*
 * Runs downloads one at a time on a single low-priority worker thread, taking tasks from a sorted
 * queue. download works out a local path for a file id, finds or creates the task for that URL,
 * attaches the listener and wakes the worker; the worker keeps taking the queue's first task and
 * calling runRound. A task reads chunks through its HttpClient2 loader, reporting progress to its
 * own listeners and to the manager's listeners, and gives up its turn once another task has become
 * first. The worker object is the monitor that guards the queue and carries wait and notify.
 */
package com.teltano.loochadroid.http.download;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.utils.Logger2;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    final static String TAG = DownloadManager.class.getSimpleName();

    /**
     * Created lazily by getInstance.
     */
    private static DownloadManager instance = null;

    /* Monitor object for worker thread */
    DownloadWorker worker = null;

    //抓取任务
    TaskQueue queue = new TaskQueue();

    /**
     * 任务队列,需保持有序
     */
    private class TaskQueue extends TreeSet {

        private static final long serialVersionUID = 2281795450637893279L;

        /**
         * 增加抓取任务
         */
        @Override
        public boolean add(Object obj) {
            return addTask((DownloadTask) obj);
        }

        /**
         * 加入下载任务
         *
         * @param url  地址
         * @param file 本地文件
         * @param l    下载监听
         * @return
         */
        public DownloadTask enqueue(String url, String file, DownloadListener2 l) {
            // An existing task for the URL is taken out so the lastAccess set by addListener
            // re-sorts it when it is added back; the existing task keeps its own local path,
            // whatever file is passed.
            DownloadTask downloadTask = findOrCreate(url, file);
            if (l != null) {
                downloadTask.addListener(l);
            }
            addTask(downloadTask);
            return downloadTask;
        }

        /**
         * 增加抓取任务
         */
        public boolean addTask(DownloadTask task) {
            return super.add(task);
        }

        private DownloadTask findOrCreate(String url, String file) {
            DownloadTask task = findByUrl(url);
            if (task != null) {
                remove(task);
            } else {
                task = new DownloadTask(url, file);
            }
            return task;
        }

        public DownloadTask findByUrl(String url) {
            // Linear scan matching on URL only, ignoring the local path.
            for (Iterator it = this.iterator(); it.hasNext(); ) {
                DownloadTask def = (DownloadTask) it.next();
                if (def.url.equals(url)) {
                    return def;
                }
            }
            return null;
        }
    }

    /**
     * 下载任务
     */
    private class DownloadTask extends ThreadPool.PriorityTask implements Comparable {

        String url;
        private String localPath;
        private boolean contentUri;
        private HttpClient2.DownloadTask loader;
        /**
         * Value of loader.isStreamOpen at the last sort; tasks with true sort after tasks with
         * false.
         */
        private boolean streamOpened = false;
        /**
         * Set by addListener; smaller values sort first.
         */
        private long lastAccess = 0l;

        private List<DownloadListener2> listeners = new CopyOnWriteArrayList<DownloadListener2>();

        public DownloadTask(String url, String localPath) {
            super();
            // A "content:" URL is opened through the ContentResolver instead of being downloaded.
            contentUri = url.startsWith("content:");
            this.url = url;
            this.localPath = localPath;
            loader = HttpClient2.getInstance().createDownloadTask(url, localPath);
        }

        public void addListener(DownloadListener2 l) {
            listeners.add(l);
            this.lastAccess = System.currentTimeMillis();
        }

        /**
         * Last percentage sent, so listeners hear only changes.
         */
        int progress = 0;

        @Override
        public boolean runRound() {
        	try{
	        	
	            if (contentUri == false) {
	                if (loader != null) {
	                    Logger2.debug(TAG, new Object[]{"Start load ", url, " ", loader.getProgress(), "%/", loader.getTotalSize(), " and openStream is: ", streamOpened});
	                }
	
	                if (loader != null) {
	                    loader.connect();
	                }
	                long startTime = System.currentTimeMillis();
	                reportProgress();
	                while (isNextInQueue(startTime)) {
	                    if (!loader.readNext()) {
	                        onComplete();
	                        return false;
	                    }
	                    reportProgress();
	
	                    // The task is removed under the old key, its flag flipped and added back,
	                    // so the TreeSet places it by its new key.
	                    if (streamOpened != loader.isStreamOpen()) {
	                        // re-sort the task after its priority changed
	                        synchronized (DownloadManager.this.worker) {
	                            DownloadManager.this.queue.remove(this);
	                            streamOpened = !streamOpened;
	                            DownloadManager.this.queue.addTask(this);
	                        }
	                    }
	                }
	
	                loader.close();
	                return true;
	            } else {
	            	release();
	            	try{
		            	for (DownloadListener2 downloadListener2 : listeners) {
		            		AssetFileDescriptor afd = LoochaApplication.getInstance().getContentResolver().openAssetFileDescriptor(Uri.parse(localPath), "r");
		            		if(afd != null){
		            			// Every listener of a content task is cast to StreamListener; any
		            			// other type raises ClassCastException, which the outer catch
		            			// sends to onError.
		            			try{
		            				((StreamListener) downloadListener2).onStream(afd.createInputStream());
		            			}catch(IOException e){
		            				e.printStackTrace();
		            			}
		            			try{
		            				afd.close();
		            			}catch(IOException e){
		            				e.printStackTrace();
		            			}
		            		}
						}
		            }catch(FileNotFoundException e){
						e.printStackTrace();
						onError(e);
					}
	            	return true;
	            }
	            
        	}catch(Exception e){
        		e.printStackTrace();
        		onError(e);
        		return false;
        	}
        }

        /* Return true while this task is still the first in the queue. */
        private boolean isNextInQueue(long startTime) {
            // The queue is checked only once 10 ms have passed since the round began; earlier
            // calls return true without taking the lock.
            if (System.currentTimeMillis() - startTime >= 10) {
                synchronized (DownloadManager.this.worker) {
                    if (DownloadManager.this.queue.first() != this) {
                        return false;
                    }
                }
            }
            return true;
        }

        private void reportProgress() {
            // Listeners are told only when the loader's percentage differs from the last one sent.
            int mProgress = loader.getProgress();
            if (mProgress != progress) {
                progress = mProgress;
                for (DownloadListener2 l : listeners) {
                    l.onProgress(url, progress);
                }
                DownloadManager.this.notifyProgress(url, progress);
            }
        }

        /**
         * 完成
         */
        private void onComplete() {
            // Closing errors are ignored so listeners are still told; each gets the local file,
            // and the manager's listeners get 100 percent.
            try {
                loader.close();
            } catch (Exception e) {
            }
            release();
            File file = new File(localPath);
            for (DownloadListener2 l : listeners) {
                l.onComplete(url, file);
            }
            DownloadManager.this.notifyProgress(url, 100);
        }

        /**
         * 错误
         */
        private void onError(Exception e) {
            // Both the task's listeners and the manager's listeners get the error, after the task
            // leaves the queue.
            try {
                loader.abort();
            } catch (Exception e2) {
            }
            release();
            for (DownloadListener2 l : listeners) {
                l.onError(url, e);
            }
            Set<DownloadListener2> tmp2 = null;
            synchronized (DownloadManager.this.listeners) {
                tmp2 = DownloadManager.this.listeners.keySet();
            }
            if (tmp2 != null) {
                for (DownloadListener2 l : tmp2) {
                    l.onError(url, e);
                }
            }
        }

        /**
         * 释放
         */
        private void release() {
            // Dequeues the task; once the loader is null, a later runRound or reportProgress on
            // this task would throw.
            if (loader != null)
                try {
                    loader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            synchronized (DownloadManager.this.worker) {
                DownloadManager.this.queue.remove(this);
            }
            loader = null;
        }

        @Override
        public int hashCode() {
            // Uses url and localPath, the same fields equals compares.
            int result = 23;

            result = HashUtil.appendHash(result, url);
            result = HashUtil.appendHash(result, localPath);

            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DownloadTask other = (DownloadTask) obj;
            if (localPath == null) {
                if (other.localPath != null)
                    return false;
            } else if (!localPath.equals(other.localPath))
                return false;
            if (url == null) {
                if (other.url != null)
                    return false;
            } else if (!url.equals(other.url))
                return false;
            return true;
        }

        @Override
        public int compareTo(Object obj) {
            return compareTask((DownloadTask) obj);
        }

        /**
         * Order: tasks without an open stream first, then smaller lastAccess, then url, then
         * localPath. Two unopened tasks with lastAccess 5 and 9 place the one at 5 first.
         */
        public int compareTask(DownloadTask task) {
            if (this.streamOpened && !task.streamOpened) {
                return 1;
            } else if (!this.streamOpened && task.streamOpened) {
                return -1;
            } else {
                if (this.lastAccess > task.lastAccess) {
                    return 1;
                } else if (this.lastAccess < task.lastAccess) {
                    return -1;
                } else {
                    int cpr = this.url.compareTo(task.url);
                    if (cpr != 0) {
                        return cpr;
                    } else {
                        return this.localPath.compareTo(task.localPath);
                    }
                }
            }
        }
    }

    /**
     * 抓取线程
     */
    private class DownloadWorker extends Thread {

        public DownloadWorker() {
            super("DownloadMgr");
        }

        @Override
        public void run() {
            // Waits on its own monitor while the queue is empty, woken by download's notify;
            // runRound runs outside that lock so download can enqueue meanwhile, and the loop
            // never ends.
            this.setPriority(Thread.MIN_PRIORITY);
            while (true) {
                DownloadTask task;
                synchronized (this) {
                    while (DownloadManager.this.queue.size() <= 0) {
                        try {
                            this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    task = (DownloadTask) DownloadManager.this.queue.first();
                    assert (task != null);
                }
                task.runRound();
            }
        }
    }

    /**
     * Keys are held weakly, so a listener no longer referenced elsewhere drops out.
     */
    private WeakHashMap<DownloadListener2, String> listeners = new WeakHashMap<DownloadListener2, String>();

    /**
     * 确保目录存在
     */
    private void ensureDirectory(String name) {
        // A plain file with the directory's name is deleted and replaced by the directory.
        File f = new File(name);
        if (!f.exists()) {
            f.mkdirs();
        } else if (!f.isDirectory()) {
            f.delete();
            f.mkdirs();
        }
    }

    private DownloadManager() {
        // Creates the temp directory with a .nomedia file, which keeps the Android media scanner
        // out of it, and the cache directory, then starts the worker.
        ensureDirectory(LoochaCookie.tmpDir);
        try {
            // The name is joined with no separator, so tmpDir is expected to end with one.
            File f = new File(LoochaCookie.tmpDir + ".nomedia");
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (Exception e) {
        }
        ensureDirectory(LoochaCookie.getAppCacheDir());
        worker = new DownloadWorker();
        worker.start();
    }

    /**
     * 单例模式获取对象
     */
    public static synchronized DownloadManager getInstance() {
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    /**
     * 下载
     *
     * @param fileId   文件ID
     * @param listener 下载监听
     */
    public void download(String fileId, DownloadListener2 listener) {
        String localPath = fileId;
        boolean isLocalPath = existsLocally(fileId);
        // Content URIs and paths that already exist are used as they are; other ids map to a cache
        // path through FileUtils.
        if (localPath.startsWith("content:") || isLocalPath) {
            localPath = fileId;
        } else {
            localPath = getLocalPath(fileId);
        }

        synchronized (worker) {
            queue.enqueue(fileId, localPath, listener);
            worker.notify();
        }
    }

    public String getLocalPath(String fileId) {
        return FileUtils.urlToLocalPath(fileId);
    }

    private boolean existsLocally(String filename) {
        return (new File(filename)).exists();
    }

    /**
     * 广播进度
     */
    void notifyProgress(String url, int percent) {

        Set<DownloadListener2> tmp = null;
        synchronized (listeners) {
            tmp = listeners.keySet();
        }

        if (tmp != null) {
            for (DownloadListener2 l : tmp) {
                l.onProgress(url, percent);
            }
        }
    }

    private String resolvePath(String fileId) {
        if (existsLocally(fileId))
            return fileId;
        if (fileId.endsWith(".high")) {
            // String.replace removes every ".high" in the id, not just the suffix, before mapping.
            return getLocalPath(fileId.replace(".high", ""));
        }
        return getLocalPath(fileId);
    }

    /**
     * 下载,获取缓存文件
     *
     * @param fileId 文件ID
     * @return
     */
    public File getFile(String fileId) {
        // Builds a fresh HttpClient2 download task only to ask for its file; nothing is queued or
        // downloaded here.
        String localPath = resolvePath(fileId);
        HttpClient2.DownloadTask task = HttpClient2.getInstance().createDownloadTask(fileId, localPath);
        return task.getFile();
    }
}
