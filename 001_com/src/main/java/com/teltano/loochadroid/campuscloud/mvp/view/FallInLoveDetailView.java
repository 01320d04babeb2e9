package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import java.util.List;

public interface FallInLoveDetailView extends IViewDataLoading {
    void setViewMode(int mode);

    void onAnimStateChanged(int state);
    void onViewVisibilityChanged(boolean visible);
    void setCurrentPage(int i);
    void setImageUrls(List<String> urls);
    void showExpandedImage(int i);
    void startExpandAnimation(int left, int top, int right, int bottom, int offset, int offset2, int resetImageWidth, int resetImageHeight, int resetAnimMarginTop, int resetAnimMarginLeft, String url, int animMode);
}
