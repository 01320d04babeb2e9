package com.teltano.mvp.presenter.content;

/**
 * Avatar pager: editing a photo opens the file picker; the subclass handles the picked file.
 */
public abstract class BaseAvatarPresenter extends MediaPagerPresenter {

    /** Opens the picker for the photo at type (its index in the pager). */
    public abstract void openFilePicker(int type);

    @Override
    public void editPhoto(int position) {
        openFilePicker(position);
    }
}
