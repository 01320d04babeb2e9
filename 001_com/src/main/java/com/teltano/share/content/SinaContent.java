package com.teltano.share.content;

/**
 * Content shared to Sina Weibo.
 */
public class SinaContent extends ShareContent2 {

    public SinaContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "Sina";
    }
}
