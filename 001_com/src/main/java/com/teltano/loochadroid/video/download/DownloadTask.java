/*
 * Downloads one cached video as a Runnable on DownloadManager's pool. run checks the stop flag and
 * the origin URL, resolves video info and stream addresses through VideoParser and StreamParser,
 * then downloadParts fetches each URL in turn into numbered files. Every state change goes through
 * updateState, which saves the CacheVideo through VideoCacheManager and posts a message to
 * DownloadManager's handler. pause and cancel, called from other threads, set flags that run and
 * the copy loop check, count down the parsers' latches and cancel the HTTP call. Unfinished parts
 * stay in .downloading files and resume through a Range header.
 */
package com.teltano.loochadroid.video.download;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.utils.AppLogger;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.loochadroid.video.parse.StreamParser;
import com.teltano.loochadroid.video.parse.VideoParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载任务
 */
public class DownloadTask implements Runnable {

    /**
     * Counts retries of the current part after 4xx responses; reset when a part starts fresh.
     */
    int retryCount = 0;
    VideoParser infoFetcher;                 //抓取视频信息
    StreamParser streamLoader;               //解析stream地址
    private Call call;
    /**
     * Set only by pause and never cleared, so a paused instance that is run again ends at once.
     */
    private boolean stopped;                        //是否要终止任务
    private boolean destroyed;                      //是否取消任务
    private Integer state;                          //视频状态
    private int errorCode;                          //错误状态
    /**
     * resetCounters does not clear this, so rate timing carries on across parts and restarts.
     */
    private long lastRateTime;
    private long lastBytes = 0;
    /**
     * Bytes received since the last run() call, across all parts; calculateRate samples it.
     */
    private long downloadedBytes = 0;               //一次下载的中的字节数
    /**
     * Allows one full restart of run after a part returns 6.
     */
    private int restartCount = 0;                    //重新下载的次数
    private CacheVideo video;

    public DownloadTask(CacheVideo video) {
        this.video = video;
    }

    public CacheVideo getVideo() {
        return video;
    }

    @Override
    public void run() {
        // run can be entered again from downloadParts on a restart: the counters reset, but
        // stopped and restartCount persist.
        resetCounters();
        if (stopped) {
            updateState(4, 0);
            return;
        }
        // With no origin URL, the task ends in state 3 with error 2 before any parsing.
        if (TextUtils.isEmpty(video.origin_url)) { //地址为空
            updateState(3, 2);
            return;
        }
        updateState(2, 0);
        infoFetcher = new VideoParser();
        // Video info is resolved only when no stream info is stored or a part has marked the URLs
        // invalid. A failure while stopped is reported as 4 instead of 3.
        if ((video.readStreamInfoO() == null || video.isUrlInvalid) && !infoFetcher.resolveVideo(video)) { //解析视频地址失败
            if (stopped) {
                updateState(4, 0);
            } else {
                updateState(3, 0);
            }
            return;
        }
        if (stopped) {
            updateState(4, 0);
            return;
        }
        // Resolution can succeed and still leave no stream info, which is reported as 3 with error
        // 0.
        if (video.readStreamInfoO() == null) {
            updateState(3, 0);
            return;
        }
        streamLoader = new StreamParser();
        if (streamLoader.resolveStream(video)) { //解析stream地址成功
            downloadParts();
        } else {
            if (stopped) {
                updateState(4, 0);
                return;
            }
            updateState(3, 1);
        }
    }

    /**
     * 更新状态，发送消息
     */
    private void updateState(Integer state, int errorCode) {
        // A cancelled task (stopped and destroyed) reports 1 whatever state was asked for, and the
        // manager's handler does not refresh the queue for it.
        if (stopped && destroyed) {
            state = 1;
        }
        this.state = state;
        this.errorCode = errorCode;
        // A null state is the periodic save from the copy loop: video.state is written as 2, but
        // this.state stays null, so no message is sent below.
        if (state == null) {
            video.state = 2;
        } else {
            video.state = state;
        }
        video.update_time = System.currentTimeMillis();
        //已下载大小超过总大小时，以已下载大小为准
        if (video.completed_size > video.size) {
            video.size = video.completed_size;
        }
        VideoCacheManager.getInstance().updateVideo(null, video);
        if (this.state != null) {
            if (this.state != 2) {
                //不是下载状态，由Handler移除任务并刷新队列
                sendMessage(1, video);
            } else {
                sendMessage(4, video);
            }
        }
        AppLogger.debug("DownloadTask", "state:" + ((state != null) ? state : 2) + ",exception:" + errorCode + ",part_count:"
                + video.part_count + ",current_part:" + video.current_part + ",tvid:" + video.tvid + "" + video.vid);
    }

    /**
     * 发送消息
     */
    private void sendMessage(int action, CacheVideo video) {
        // The message carries the shared CacheVideo object itself, so the handler reads its fields
        // as they are when the message is handled.
        Handler handler = DownloadManager.getInstance().getHandler();
        Message msg = handler.obtainMessage(action, video);
        msg.sendToTarget();
    }

    /**
     * 开始下载
     */
    private void downloadParts() {
        if (stopped) {
            updateState(4, 0);
            return;
        }
        //获取下载的地址
        List<String> urlList = null;
        // When no separate download list is set, the src list is stored as downloadUrl and used in
        // its place.
        if (video.readStreamInfoO().downloadUrl == null) {  //配置下载地址
            video.readStreamInfoO().downloadUrl = video.readStreamInfoO().src;
        }
        urlList = video.readStreamInfoO().downloadUrl;
        if (urlList != null) {
            int size = urlList.size();
            if (size > 0) {
                video.part_count = size;
                for (int i = 0; i < urlList.size(); i++) {
                    if (stopped) {
                        updateState(4, 0);
                        return;
                    } else {
                        if (i == 0) {
                            // completed_size restarts at 0 on the first part and is rebuilt by
                            // downloadPart: finished parts add their file length, partial ones
                            // their .downloading length.
                            video.completed_size = 0L;
                        }
                        video.current_part = i;
                        String urlString = urlList.get(i);
                        int result = downloadPart(urlString, i, false);
                        // Result 6 (4xx retries used up, URLs marked invalid) restarts run once,
                        // so the video info is resolved again. A second 6 is reported as state 6
                        // with error 4.
                        if (result == 6 && restartCount == 0) {
                            restartCount++;
                            run();
                            return;
                        }
                        // Results 3 and 4 end the task in that state with error code 4.
                        if (result != 0) {
                            updateState(result, 4);
                            return;
                        }
                    }
                }
                // downloadParts is only reached from run after streamLoader is set, so a null
                // cache_dir ends in state 3 with error 5.
                if (streamLoader != null) {
                    String play_path = video.cache_dir;
                    if (play_path == null) {
                        updateState(3, 5); //缓存目录为空
                        return;
                    }
                    video.play_path = play_path;
                }
                updateState(5, 0);
                return;
            }
        }
        // A missing or empty URL list ends in state 3 with error 3.
        updateState(3, 3);
    }

    /**
     * 下载单个part
     *
     * @param urlString url字符串
     * @param number    part序号
     * @param retry     是否为重试
     * @return 完成状态
     */
    private int downloadPart(String urlString, int number, boolean retry) {
        // Returns 0 when the part is done, already on disk or stopped mid-copy; 3 for a non-4xx
        // failure or another exception; 4 for an IOException; 6 after ten 4xx retries.
        long startingPoint = 0;

        // Retries call this method again with retry true, so the count reset and the
        // completed_size addition below happen once per part.
        if (!retry) {
            retryCount = 0;
        }

        File dest = null;
        File dest2 = null;
        BufferedInputStream input = null;
        RandomAccessFile output = null;
        try {
            String fileName = buildFileName(number);
            dest = new File(LoochaCookie.cacheVideoDir + File.separator + video.tvid + File.separator + video.vid, fileName);
            // A file with the final name means the part finished earlier, so its length is counted
            // and no request is made.
            if (dest.exists()) {
                video.completed_size += dest.length(); //已经下载完成
                return 0;
            }
            dest2 = new File(LoochaCookie.cacheVideoDir + File.separator + video.tvid + File.separator + video.vid, fileName + ".downloading");
            if (!dest2.getParentFile().exists()) {
                dest2.getParentFile().mkdirs();
            }
            if (!dest2.exists()) {
                dest2.createNewFile();
            }

            output = new RandomAccessFile(dest2, "rw");
            // Resumes from the length of the .downloading file. Example: a 300,000-byte partial
            // file sends Range bytes=300000- and writing starts at offset 300,000.
            startingPoint = dest2.length();
            // On a retry, the first attempt has already counted the partial length, so it is not
            // added again.
            if (!retry) {
                video.completed_size += startingPoint;
            }
            long localSize = startingPoint;
            output.seek(localSize);

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("bytes=")
                    .append(startingPoint)
                    .append("-");
            Request.Builder requestBuilder = new Request.Builder().header("Range", stringBuilder.toString())
                    .url(urlString);
            //设置header
            if (video.readStreamInfoO().header != null) {
                for (String key : video.readStreamInfoO().header.keySet()) {
                    String value = video.readStreamInfoO().header.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        requestBuilder.addHeader(key, value);
                    }
                }
            }
            Request request = requestBuilder.build();
            call = VideoCacheManager.getInstance().getHttpClient().newCall(request);
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                InputStream responseStream = response.body().byteStream();
                input = new BufferedInputStream(responseStream);
                byte data[] = new byte[6 * 1024];
                int count;

                // Keeps the earlier sample time across parts, so the 1.5 s rate window carries on
                // instead of restarting.
                lastRateTime = lastRateTime == 0 ? System.currentTimeMillis() : lastRateTime;
                while ((count = input.read(data)) > 0) {
                    if (stopped) {
                        break;
                    }
                    output.write(data, 0, count);
                    localSize += count;
                    downloadedBytes += count;
                    video.completed_size += count;
                    long time = System.currentTimeMillis();
                    // At most once every 1.5 s, posts progress, rate and total-progress messages
                    // and saves the row with a null state, which keeps it at 2 without a state
                    // message.
                    if (time - lastRateTime >= 1500) {
                        video.rate = calculateRate(downloadedBytes);
                        sendMessage(2, video);
                        sendMessage(3, video);
                        sendMessage(5, null);  //发送总进度
                        updateState(null, 0);
                        lastRateTime = time;
                    }
                }
                // Only a part read to the end is renamed to its final name; a stopped part stays
                // as .downloading for the next Range resume.
                if (!stopped) {
                    dest2.renameTo(dest);
                }
                return 0;
            } else {
                int code = response.code();
                // 4xx responses are retried up to 10 times. After that the URLs are marked invalid
                // and 6 is returned, so downloadParts can resolve them again.
                if (code >= 400 && code < 500) {
                    if (retryCount < 10) {
                        retryCount++;
                        return downloadPart(urlString, number, true);
                    }
                    video.isUrlInvalid = true;
                    retryCount = 0;
                    return 6;
                } else {
                    return 3;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A network error marks the video as not paused by the user.
            video.isPauseByHuman = false;
            return 4;
        } catch (Exception e) {
            e.printStackTrace();
            return 3;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * @param number parts序号
     * @return 文件名称
     */
    public String buildFileName(int number) {
        // Example: part 2 with media_type mp4 gives 2.mp4, and an empty media_type gives 2.
        StringBuilder fileNameBuilder = new StringBuilder();
        String postfix = "." + video.media_type;
        fileNameBuilder.append(String.valueOf(number)).append(("".equals(video.media_type) ? "" : postfix));
        return fileNameBuilder.toString();
    }

    /**
     * 暂停任务
     */
    public void pause() {
        // Sets the human-pause flag, counts down any parser latch so a waiting resolve can go on,
        // and cancels the HTTP call so a blocked read fails. The worker then ends in state 4, or 1
        // if cancelled.
        stopped = true;
        video.isPauseByHuman = true;
        if (infoFetcher != null && infoFetcher.latch != null) {
            infoFetcher.latch.countDown();
        }
        if (streamLoader != null && streamLoader.latch != null) {
            streamLoader.latch.countDown();
        }
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * 取消任务
     */
    public void cancel() {
        // destroyed is set before pause, so whichever report follows is turned into state 1 by
        // updateState.
        destroyed = true;
        pause();
    }

    /**
     * Returns bytes per second since the last sample as a decimal string. Example: 900,000 bytes
     * now, 300,000 at the last sample and a 1,500 ms gap give 600,000 × 1000 / 1500 = 400000.0. A
     * gap of 100 ms or less returns an empty string and keeps the old sample.
     */
    private String calculateRate(long highRateByte) {
        long curTime = System.currentTimeMillis();
        long timeInterval = curTime - lastRateTime;
        long highRate = highRateByte - lastBytes;

        String rate = "";
        if (timeInterval <= 100) {
            return rate;
        }

        double speed = highRate * 1000 * 1.0 / timeInterval;
        speed = Math.abs(speed);
        rate = String.valueOf(speed);

        //更新速率更新时间和已下载的中间值
        lastRateTime = curTime;
        lastBytes = highRateByte;
        return rate;
    }

    /**
     * 重置下载中间值
     */
    private void resetCounters() {
        lastBytes = 0;
        downloadedBytes = 0;
    }
}
