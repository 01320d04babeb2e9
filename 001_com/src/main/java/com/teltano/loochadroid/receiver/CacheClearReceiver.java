/*
 * Keeps the app cache folder in bounds by deleting files in the order
 * FileUtils.getFilesSortByModifiedInFolder returns them. A broadcast with the cache-clear action
 * submits a pool task. That task works out how many bytes exceed the target when free storage is
 * low, turns the bytes into a file count and deletes that many files. Static entry points also
 * trim by a given count or by a fixed 20% of the files, and delete micro-video files older than
 * three days. Each deletion first renames the file to its path plus the current time in
 * milliseconds, then deletes the renamed file.
 */
package com.teltano.loochadroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.microvideo.MicroVideoManager;

import java.io.File;

public class CacheClearReceiver extends BroadcastReceiver {
    private static final String TAG = CacheClearReceiver.class.getSimpleName();
    /**
     * Set for the duration of trimCacheFilesByRatio so that a call arriving meanwhile returns
     * false at once instead of trimming a second time.
     */
    private static boolean clearing = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the cache-clear action starts work, and the trim is handed to the pool so file I/O
        // does not run on the thread that delivers broadcasts.
        if (intent.getAction().equals("com.teltano.loocha.action_cache_clear")) {
            ThreadPool.getInstance().submit(new ClearCacheTask());
        }
    }

    /**
     * Empties the app cache folder on a pool thread; ApplicationUtil.clearCacheOnce calls it once
     * per install.
     */
    public void clearCache(Context context) {
        ThreadPool.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                // Long.MAX_VALUE as the count means the limit is never reached, so every file that
                // can be deleted is removed and the call ends by returning false.
                trimCacheFiles(Long.MAX_VALUE);
            }
        });
    }

    private class ClearCacheTask implements Runnable{
        public void run(){
            // trimCacheFiles counts files, not bytes, so the excess in bytes is first turned into
            // a number of files; a zero or negative excess deletes nothing.
            long excessCacheSize = getExcessCacheSize();
            if (excessCacheSize > 0) {
                trimCacheFiles(countFilesForSize(excessCacheSize));
            }
        }
    }

    /**
     * Counts how many files, in the order FileUtils returns them, add up to at least size bytes.
     */
    private static long countFilesForSize(long size) {
        final File folder = new File(LoochaCookie.getAppCacheDir());
        long count = 0;
        if (folder.exists()) {
            File[] files = FileUtils.getFilesSortByModifiedInFolder(folder);
            if (files != null) {
                long total = 0;
                for (File file : files) {
                    // The check comes before adding, so the file that crosses the threshold is
                    // still counted: sizes 100, 100, 100 with size 250 give totals 100, 200, 300
                    // and a count of 3. A size of zero or less returns 0.
                    if (total >= size) {
                        break;
                    }
                    total += file.length();
                    count++;
                }
            }
        }
        return count;
    }

    long getExcessCacheSize(){
        long totalSize = 0;
        // 512*1024*1024 is 536,870,912, which still fits in an int before being widened to long.
        final long MAX_REASONABLE_SIZE = 512*1024*1024;//Max Reasonable Size is 512M
        long availableSize = ApplicationUtil.getFreeSdCardSize();
        // Trimming is only considered when free space is at most 512 MB; with more space the
        // method returns 0.
        if (availableSize <= MAX_REASONABLE_SIZE) {
            File folder = new File(LoochaCookie.getAppCacheDir());
            if (folder.exists()) {
                File[] files = folder.listFiles();
                long currentCacheSize = 0;
                for (File file : files) {
                    currentCacheSize += file.length();
                }
                final float PERCENTAGE = 0.30f;
                // The goal keeps the cache at 30% of cache plus free space: cache 400 MB and free
                // 100 MB give 400 - 500*0.3 = 250 MB of excess. A cache already below 30% gives a
                // negative value, which the caller ignores.
                totalSize = (long) (currentCacheSize - (currentCacheSize + availableSize) * PERCENTAGE);
            }
        }
        return totalSize;
    }

    /**
     * trimSize is a number of files, not bytes. The method returns true once that many deletions
     * succeed, and false if the folder is missing, the listing is null or the files run out first.
     * A trimSize of zero or less returns true after the first successful deletion.
     */
    public static boolean trimCacheFiles(long trimSize){
        final String cacheFolderPath = LoochaCookie.getAppCacheDir();
        final File folder = new File(cacheFolderPath);
        if (folder.exists()) {
            long currentTimeStamp = System.currentTimeMillis();
            File[] filesSortByModifiedInFolder = FileUtils.getFilesSortByModifiedInFolder(folder);
            if(filesSortByModifiedInFolder != null){
                long forDeletedSize = 0;
                for (File fileToBeDelete : filesSortByModifiedInFolder) {
                    //删除文件名称与current(long)类似
                    File tmpFile = new File(fileToBeDelete.getAbsolutePath() + System.currentTimeMillis());
                    fileToBeDelete.renameTo(tmpFile);
                    // Only a successful delete of the renamed path is counted toward trimSize; a
                    // file that could not be deleted does not use up the quota.
                    if(tmpFile.delete()) {
                        forDeletedSize += 1;
                        if (forDeletedSize >= trimSize) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static boolean trimCacheFilesByRatio(){
        if(clearing){
            return false;
        }
        boolean result = false;
        clearing = true;
        final double TRIMPERCENT = 0.2;//一次删掉的百分比
        final String cacheFolderPath = LoochaCookie.getAppCacheDir();
        final File folder = new File(cacheFolderPath);
        if (folder.exists()) {
            File[] filesSortByModifiedInFolder = FileUtils.getFilesSortByModifiedInFolder(folder);
            if(filesSortByModifiedInFolder != null){
                long forDeletedSize = 0;
                // The limit rounds down, for example 37 files * 0.2 = 7.4 gives 7. With fewer than
                // 5 files the limit is 0, so the loop stops after the first successful deletion.
                long filecountLimit = (long)(filesSortByModifiedInFolder.length * TRIMPERCENT);
                for (File fileToBeDelete : filesSortByModifiedInFolder) {
                    File tmpFile = new File(fileToBeDelete.getAbsolutePath() + System.currentTimeMillis());
                    fileToBeDelete.renameTo(tmpFile);
                    if(tmpFile.delete()) {
                        forDeletedSize += 1;
                        if (forDeletedSize >= filecountLimit) {
                            result = true;
                            break;
                        }
                    }
                }
            }
        }

        // The flag is cleared on every normal return, so the next call can trim again.
        clearing = false;
        return result;
    }

    /**
     * 删除3天前的小视频缓存
     */
    public synchronized static boolean deleteExpiredMicroVideos(){
        final File folder = new File(MicroVideoManager.MICRO_VIDEO_PATH);
        if(folder.exists()){
            File[] filesSortByModifiedInFolder = FileUtils.getFilesSortByModifiedInFolder(folder);
            if(filesSortByModifiedInFolder != null){
                // 1000*60*60*24*3 is 259,200,000 ms, three days, which fits in an int. Files last
                // modified at or before that point are deleted.
                long expired = System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 3;
                for(File fileToBeDelete : filesSortByModifiedInFolder){
                    if(fileToBeDelete.lastModified() <= expired) {
                        //删除文件名称与current(long)类似
                        File tmpFile = new File(fileToBeDelete.getAbsolutePath() + System.currentTimeMillis());
                        fileToBeDelete.renameTo(tmpFile);
                        if(!tmpFile.delete()){
                            continue;
                        }
                    }
                }
            }
        }
        // The result is false whatever was deleted.
        return false;
    }
}
