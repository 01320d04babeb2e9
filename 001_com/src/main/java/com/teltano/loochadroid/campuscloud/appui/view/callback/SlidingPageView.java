package com.teltano.loochadroid.campuscloud.appui.view.callback;

/**
 * A page that slides a picture in from where it was tapped and back out when closed.
 */
public interface SlidingPageView {
    boolean isCurrentImageReady();

    int getPagerHeight();

    int getPagerWidth();

    void closePage();
}
