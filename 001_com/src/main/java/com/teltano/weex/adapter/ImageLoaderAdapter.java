/*
 * Weex image loader that fills an ImageView through Glide. An empty URL clears the view at once on
 * the calling thread. Any other URL is handed to the UI thread, where the load is skipped if the
 * view has no layout parameters, if its activity is destroyed, or if either laid-out dimension is
 * not a fixed positive size.
 */
package com.teltano.weex.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltano.loochadroid.utils.FileUtils;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;

public class ImageLoaderAdapter implements IWXImgLoaderAdapter {

    @Override
    public void setImage(final String url, final ImageView imageView, WXImageQuality quality,
                         WXImageStrategy strategy) {
        if(TextUtils.isEmpty(url)){
            Glide.clear(imageView);
        }else {
            WXSDKManager.getInstance().postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (imageView == null || imageView.getLayoutParams() == null) return;
                        if (imageView.getContext() != null && imageView.getContext() instanceof Activity) {
                            Activity activity = (Activity) imageView.getContext();

                            // isDestroyed exists only from API 17, so older devices go on to load
                            // without this check.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (activity.isDestroyed()) {
                                    return;
                                }
                            }
                        }
                        if (TextUtils.isEmpty(url)) {
                            imageView.setImageBitmap(null);
                        } else {
                            String finalUrl = url;
                            if (url.startsWith("//")) {
                                finalUrl = "http:" + url;
                            }
                            // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so only views
                            // with explicit pixel sizes are loaded.
                            if (imageView.getLayoutParams().width > 0 && imageView.getLayoutParams().height > 0)
                            Glide.with(imageView.getContext()).load(FileUtils.getDownloadUrl(finalUrl)).crossFade().into(imageView);
                        }
                    } catch (Exception e) {
                    }
                }

            }, 0);
        }

    }
}
