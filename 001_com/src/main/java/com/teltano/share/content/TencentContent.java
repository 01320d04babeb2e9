package com.teltano.share.content;

/**
 * Content shared to Tencent Weibo.
 */
public class TencentContent extends ShareContent2 {

    public TencentContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "Tecent";
    }
}
