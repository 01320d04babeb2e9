/*
 * Gives a GlideUrl whose cache key drops the host and port, so equal paths on different hosts
 * share cache entries.
 */
package com.teltano.loochadroid.glide;

import com.bumptech.glide.load.model.GlideUrl;

public class PathOnlyGlideUrl extends GlideUrl {
    public PathOnlyGlideUrl(String url) {
        super(url);
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey().replaceFirst("(?<=//|^)((\\w)+\\.)+\\w+(:\\d*)?", "");
    }
}
