package com.teltano.loochadroid.model;

import java.io.Serializable;

/**
 * One page of a full-screen gallery: a photo, or a video shown by its thumbnail until it plays.
 */
public class MediaItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isVideo;
    private String url;
    private String thumbUrl;

    public MediaItem(String url, String thumbUrl, boolean isVideo) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.isVideo = isVideo;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The photo itself for a photo.
     */
    public String getThumbUrl() {
        return thumbUrl != null ? thumbUrl : url;
    }
}
