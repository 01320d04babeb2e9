/*
 * Resolves a video's origin URL into a concrete stream. resolveVideo waits on VideoCacheManager's
 * lock and condition while loadState is 0, gives up when it is 2, then sends a "parse" command and
 * blocks up to 15 seconds on a latch. VideoCallback passes the reply to onParsed, which picks a
 * stream, stores it and every quality key on the video, saves it through updateVideo and releases
 * the latch.
 */
package com.teltano.loochadroid.video.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.model.server.campus.VideoData;
import com.teltano.loochadroid.model.server.campus.VideoStream;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.loochadroid.video.entity.VideoArgs;
import com.teltano.loochadroid.video.entity.VideoCmd;
import com.teltano.loochadroid.video.entity.VideoOtherInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class VideoParser {
    public CountDownLatch latch;
    boolean blocking = true;
    boolean result = false;

    public boolean resolveVideo(CacheVideo cacheVideo) {
        String origin_url = cacheVideo.origin_url;
        VideoCmd cmd = new VideoCmd();
        VideoArgs args = new VideoArgs();
        args.types = Arrays.asList("video");
        cmd.cmd = "parse";
        args.url = origin_url;
        cmd.args = args;
        // Wait while the manager is still in load state 0
        if (VideoCacheManager.getInstance().loadState == 0) {
            final ReentrantLock lock = VideoCacheManager.getInstance().lock;
            lock.lock();
            try {
                // A while loop rather than an if, because await can return before the state
                // changes; an exception from await ends the wait and falls through to the checks
                // below.
                while (VideoCacheManager.getInstance().loadState == 0)
                    VideoCacheManager.getInstance().loadedCondition.await();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }
        // With loadState 2 no command is sent and false is returned.
        if (VideoCacheManager.getInstance().loadState == 2) {
            return false;
        }
        // Reset before sending so that no reply within 15 seconds yields false.
        result = false;
        latch = new CountDownLatch(1);
        VideoCacheManager.getInstance().sendCommand(cmd, VideoCallback.create(this, cacheVideo));
        if (blocking) {
            try {
                latch.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        latch = null;
        return result;
    }

    void onParsed(CacheVideo cacheVideo, String error) {
        try {
            JSONObject obj = (JSONObject) JSON.parseObject(error).get("data");
            VideoData videoData = JSON.parseObject(obj.get("video").toString(), VideoData.class);
            // Stream choice falls back in order: the requested quality, the video's defaultType,
            // then the key "__default__". Example: with "hd" missing and defaultType "sd" present,
            // the "sd" stream is chosen.
            VideoStream videoStream = videoData.streams.get(cacheVideo.quality);
            if (videoStream == null) {
                videoStream = videoData.streams.get(videoData.defaultType);
            }
            if (videoStream == null) {
                videoStream = videoData.streams.get("__default__");
            }
            if (videoStream != null) {
                if (cacheVideo.other_info_o == null) {
                    cacheVideo.other_info_o = new VideoOtherInfo();
                }
                // All stream keys are recorded even when the chosen stream is not the requested
                // quality.
                Set<String> allQualities = videoData.streams.keySet();
                cacheVideo.other_info_o.all_qualities = new ArrayList<>(allQualities);
                cacheVideo.media_type = videoStream.container;
                cacheVideo.stream_info_o = videoStream;
                result = true;
                cacheVideo.stream_info_o.extractor = videoData.extractor;
                VideoCacheManager.getInstance().updateVideo(null, cacheVideo);
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // latch is null once resolveVideo has stopped waiting, so a late reply releases nothing.
        if (blocking && latch != null)
            latch.countDown();
    }

}
