package com.teltano.share.content;

/**
 * Content shared to Renren.
 */
public class RenrenContent extends ShareContent2 {

    public RenrenContent(ShareContent2 source) {
        super(source);
    }

    @Override
    public String getPlatformName() {
        return "Renren";
    }
}
