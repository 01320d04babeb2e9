package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface OncePhotoView extends IViewDataLoading {
    void loadImage();
    void startExpand(int startLeft, int startTop, int startWidth, int startHeight, int endLeft, int endTop, int endWidth, int endHeight, int iconWidth, int iconHeight, String url, int anim_duration);
}
