/*
 * Callback for toggling the selection of media items and for starting a photo or video capture.
 */
package com.teltano.loochadroid.media;

public interface ImageSelectionListener {
    public boolean isSelected(MediaItem MediaItem);
    public void toggleSelection(MediaItem MediaItem);
    public void onCaptureImage();
    public void onCaptureVideo();
}
