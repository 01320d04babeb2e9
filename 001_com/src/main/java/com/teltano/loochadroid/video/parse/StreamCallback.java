/*
 * Listener that hands the command's result string to StreamParser.onParsed along with the
 * CacheVideo it was built for, tying each reply to its video. The string named error is the full
 * response, which onParsed parses as JSON.
 */
package com.teltano.loochadroid.video.parse;

import com.teltano.loochadroid.cachebean.CacheVideo;
import com.teltano.weex.module.WXLCJsCmdModule;

final class StreamCallback implements WXLCJsCmdModule.CmdResultListener {

    private final StreamParser parser;
    private final CacheVideo video;

    private StreamCallback(StreamParser parser, CacheVideo video) {
        this.parser = parser;
        this.video = video;
    }

    public static WXLCJsCmdModule.CmdResultListener create(StreamParser parser, CacheVideo video) {
        return new StreamCallback(parser, video);
    }

    @Override
    public void onResult(String error) {
        parser.onParsed(video, error);
    }
}
