package com.teltano.share.content;

/**
 * Content shared to WeChat moments.
 */
public class WeiChatContent extends ShareContent2 {

    public WeiChatContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "WeiChat";
    }
}
