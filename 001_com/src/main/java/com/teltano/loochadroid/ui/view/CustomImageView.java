/*
 * An image view that loads a remote image only when its url changes, with a grid placeholder as
 * the default. setImageUrl stores the target size and crop mode and passes the size to the loader.
 * For top-left crop, gif urls are loaded through their ".jpg" form instead of being cropped.
 * setImageDrawable switches gif drawables to CENTER_CROP.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;

public class CustomImageView extends LoadableImageView {
    private static final String TAG = "CustomImageView";


    private String url;
    boolean isTopLeftCrop = true;
    /**
     * These keep the last size given with a non-empty url.
     */
    int dst_w = 0, dst_h = 0;

    /**
     * Private and set to true nowhere else, so the load branch always runs.
     */
    private boolean isAttachedToWindow = true;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultImage(R.drawable.ic_nine_grid_place_holder);
    }

    public CustomImageView(Context context) {
        super(context);
        setDefaultImage(R.drawable.ic_nine_grid_place_holder);
    }

    public void setImageUrl(String url, int w, int h, boolean topLeftCrop) {
        // The same url returns early, so binding it again neither clears nor reloads the image.
        if (!TextUtils.equals(url, this.url)) {
            // The old bitmap is cleared first, so the previous image does not show while the new
            // url loads.
            setImageBitmap(null);
            this.url = url;
            // An empty url only clears the image and the stored url; the stored size stays as it was.
            if (!TextUtils.isEmpty(url)) {
                this.dst_w = w;
                this.dst_h = h;
                this.isTopLeftCrop = topLeftCrop;

                if (isAttachedToWindow) {
                    // Top-left crop needs both sizes above 0; otherwise the url is loaded plainly
                    // with the given size.
                    if (isTopLeftCrop && dst_w > 0 && dst_h > 0) {

                        customImgWidth = w;
                        customImgHeight = h;

                        // For a gif, ".jpg" is appended to the url and TOP_LEFT_CROP is not set.
                        if (ConvertUtil.isGifByUrl(url)) {
                            load(FileUtils.getDownloadUrlSimple(url + ".jpg"));
                        } else {
                            setScaleResize(LoadableImageView.ScaleResize.TOP_LEFT_CROP);
                            load(FileUtils.getDownloadUrlSimple(url));
                        }
                    } else {
                        customImgWidth = w;
                        customImgHeight = h;
                        load(FileUtils.getDownloadUrlSimple(url));
                    }
                }
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Gif drawables are forced to CENTER_CROP whatever scale type was set before.
        if (drawable instanceof GifDrawable) {
            setScaleType(ScaleType.CENTER_CROP);
        }

        super.setImageDrawable(drawable);
    }


    public String getImageUrl() {
        return this.url;
    }

}
