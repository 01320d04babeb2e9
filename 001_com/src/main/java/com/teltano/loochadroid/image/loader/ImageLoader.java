package com.teltano.loochadroid.image.loader;

import com.bumptech.glide.Glide;
import com.teltano.loochadroid.AppContext;

/**
 * The images the screens have loaded: release frees those held in memory, as the main screen goes.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void release() {
        Glide.get(AppContext.getInstance()).clearMemory();
    }
}
