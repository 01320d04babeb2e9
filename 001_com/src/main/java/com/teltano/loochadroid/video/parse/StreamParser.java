/*
 * Makes sure a cached video has download URLs. resolveStream sends a "parse_stream" command
 * through VideoCacheManager and blocks on a latch for up to 15 seconds; StreamCallback routes the
 * reply to onParsed, which writes the concat text to a file, moves the stream's src URLs into
 * downloadUrl, stores the stream on the video and releases the latch. The latch and result fields
 * are shared between the waiting thread and the callback.
 */
package com.teltano.loochadroid.video.parse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.loochadroid.model.server.campus.VideoStream;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.loochadroid.video.entity.VideoArgs;
import com.teltano.loochadroid.video.entity.VideoCmd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class StreamParser {
    /**
     * Created for each command and set to null once the wait ends; onParsed counts it down only
     * while it is non-null.
     */
    public CountDownLatch latch;
    boolean blocking = true;
    boolean result = false;
    private CacheVideo video;

    public boolean resolveStream(CacheVideo cacheVideo) {
        video = cacheVideo;
        // A parse is needed when the URL is flagged invalid or the stream has no download URLs;
        // otherwise true is returned at once.
        if (cacheVideo.isUrlInvalid || cacheVideo.readStreamInfoO().downloadUrl == null || cacheVideo.readStreamInfoO().downloadUrl.size() <= 0) {
            VideoCmd cmd = new VideoCmd();
            VideoArgs args = new VideoArgs();
            cmd.cmd = "parse_stream";
            args.stream = cacheVideo.readStreamInfoO();
            args.extractor = cacheVideo.readStreamInfoO().extractor;
            cmd.args = args;
            result = false;
            latch = new CountDownLatch(1);
            VideoCacheManager.getInstance().sendCommand(cmd, StreamCallback.create(this, cacheVideo));
            if (blocking) {
                try {
                    // The timeout is not reported: after 15 seconds without a reply, the false set
                    // above is returned.
                    latch.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            latch = null;
            return result;
        }
        return true;
    }

    void onParsed(CacheVideo cacheVideo, String response) {
        try {
            JSONObject obj = (JSONObject) JSON.parseObject(response).get("data");
            VideoStream stream = JSON.parseObject(obj.get("new_stream").toString(), VideoStream.class);
            String concatText = obj.get("concat").toString();
            if (stream != null) {
                // The stream is applied only after its concat file is written, so a failed write
                // leaves stream_info_o unchanged.
                if (saveConcatFile(concatText, stream.container, cacheVideo)) {
                    if (stream.downloadUrl == null) {
                        stream.downloadUrl = new ArrayList<>();
                    }
                    // src is appended to any existing downloadUrl entries and then cleared; a null
                    // src throws and ends in the catch with result false.
                    stream.downloadUrl.addAll(stream.src);
                    stream.src = null;
                    cacheVideo.stream_info_o = stream;
                    cacheVideo.size = stream.size;
                    result = true;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        // A reply arriving after the wait ended finds latch null and releases nothing, though it
        // has already updated cacheVideo.
        if (blocking && latch != null)
            latch.countDown();
    }

    private boolean saveConcatFile(String text, String type, CacheVideo video) {
        boolean success = false;
        // Anything other than an m3u8 list is stored as an ffconcat file
        if (!"m3u8".equals(type))
            type = "ffconcat";
        // Example: vid "v1", tvid "t1" and container "mp4" give "_v1.ffconcat" under
        // cacheVideoDir/t1/v1.
        String tmpName = "_" + video.vid + "." + type;
        File tmpFile = new File(LoochaCookie.cacheVideoDir + File.separator + video.tvid + File.separator + video.vid, tmpName);
        try {
            if (!tmpFile.getParentFile().exists()) {
                tmpFile.getParentFile().mkdirs();
            }
            PrintWriter out = new PrintWriter(tmpFile);
            out.print(text);
            out.flush();
            out.close();
            video.cache_dir = tmpFile.getPath();
            success = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
        return success;
    }

}
