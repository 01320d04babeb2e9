// Stand-in for the GifView widget of com.ant.liao (an unpublished GIF view, not served by any
// registry). It hands the decoding to the served android-gif-drawable; where that library's
// native decoder cannot load, it shows the image's first frame as a plain drawable.
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import pl.droidsonroids.gif.GifDrawable;

public class GifView extends ImageView {

    /** How the first frame is shown while the rest decodes. */
    public enum GifImageType {
        WAIT_FINISH, SYNC_DECODER, COVER
    }

    private GifImageType imageType = GifImageType.SYNC_DECODER;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifImageType(GifImageType type) {
        imageType = type;
    }

    public void setGifImage(int resId) {
        try {
            setImageDrawable(new GifDrawable(getResources(), resId));
        } catch (Throwable e) {
            setImageResource(resId);
        }
    }
}
