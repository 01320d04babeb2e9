package com.teltano.share.content;

/**
 * Content shared to a WeChat chat.
 */
public class WeiChatSessionContent extends ShareContent2 {

    public WeiChatSessionContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "WeiChatSession";
    }
}
