package com.teltano.share.content;

/**
 * The Renren platform's own view of a share.
 */
public class RenrenShareContent extends RenrenContent {

    public RenrenShareContent(ShareContent2 source) {
        super(source);
    }
}
