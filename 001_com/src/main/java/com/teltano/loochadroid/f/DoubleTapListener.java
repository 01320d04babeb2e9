package com.teltano.loochadroid.f;

/**
 * Content under a page header; a double tap on the header takes it back to its top.
 */
public interface DoubleTapListener {

    void scrollToTop();

    default void onDoubleTap() {
        scrollToTop();
    }
}
