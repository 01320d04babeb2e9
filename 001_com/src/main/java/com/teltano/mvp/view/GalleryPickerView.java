package com.teltano.mvp.view;

/**
 * A grid to pick photos and videos from; it holds the picked files.
 */
public interface GalleryPickerView extends GalleryView {
}
