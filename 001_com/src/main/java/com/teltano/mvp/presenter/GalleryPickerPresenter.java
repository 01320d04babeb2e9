package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

/**
 * The presenter of a picker of photos and videos to send.
 */
public interface GalleryPickerPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {

    /**
     * Opens the choice between photos and a video.
     */
    void pickMedia();

    void pickPhoto();

    void takePhoto();

    void pickVideo();

    /**
     * The view dropped a file: the picker may take more again.
     */
    void onFileRemoved();
}
