package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

/**
 * The presenter of a picker of photos and videos to send.
 */
public interface IPhotoPickerPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {

    /** Lets the user choose between photos and a video. */
    void pickPhotoOrVideo();

    /** Photos from the gallery only, no camera. */
    void pickPhotoFromGallery();

    void pickPhoto();

    void pickVideo();
}
