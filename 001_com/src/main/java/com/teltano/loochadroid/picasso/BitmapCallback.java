/*
 * Result of a bitmap load: the URL with its bitmap, or an error.
 */
package com.teltano.loochadroid.picasso;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onSuccess(String url, Bitmap bitmap);
    void onError();
}
