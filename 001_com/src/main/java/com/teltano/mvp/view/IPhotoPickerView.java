package com.teltano.mvp.view;

/**
 * A picker of photos and videos; it holds the picked files.
 */
public interface IPhotoPickerView extends GalleryView {
}
