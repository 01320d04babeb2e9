/*
 * A BitmapTagHolder over a CachedFileInfo whose state and video flag are read from that info
 * object on each call.
 */
package com.teltano.loochadroid.ui.widget;

import android.graphics.Bitmap;

public class FileBitmapTag extends BitmapTagHolder<CachedFileInfo> {

    public FileBitmapTag(CachedFileInfo tag, Bitmap image) {
        super(tag, image);
    }

    @Override
    public int getState() {
        return getTag().state;
    }

    @Override
    public boolean isVideo() {
        return getTag().isVideo;
    }
}
