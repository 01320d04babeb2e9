// Stand-in for TuSDK's geev2 TuCameraOption (photo-edit SDK, not served by any registry): the
// camera settings are kept; the camera (a device) is not rebuilt.
package org.lasque.tusdk.geev2.impl.components.camera;

public class TuCameraOption {
    private boolean enableFilters;
    private boolean showFilterDefault;
    private boolean enableFilterConfig;
    private boolean displayAlbumPoster;
    private boolean autoReleaseAfterCaptured;
    private boolean enableLongTouchCapture;
    private boolean enableFiltersHistory;
    private boolean enableOnlineFilter;
    private boolean displayFiltersSubtitles;
    private boolean saveToTemp;
    private boolean enablePreview;
    private Class<?> previewFragmentClazz;

    public void setEnableFilters(boolean enable) {
        enableFilters = enable;
    }

    public void setShowFilterDefault(boolean show) {
        showFilterDefault = show;
    }

    public void setEnableFilterConfig(boolean enable) {
        enableFilterConfig = enable;
    }

    public void setDisplayAlbumPoster(boolean display) {
        displayAlbumPoster = display;
    }

    public void setAutoReleaseAfterCaptured(boolean autoRelease) {
        autoReleaseAfterCaptured = autoRelease;
    }

    public void setEnableLongTouchCapture(boolean enable) {
        enableLongTouchCapture = enable;
    }

    public void setEnableFiltersHistory(boolean enable) {
        enableFiltersHistory = enable;
    }

    public void setEnableOnlineFilter(boolean enable) {
        enableOnlineFilter = enable;
    }

    public void setDisplayFiltersSubtitles(boolean display) {
        displayFiltersSubtitles = display;
    }

    public void setSaveToTemp(boolean saveToTemp) {
        this.saveToTemp = saveToTemp;
    }

    public void setEnablePreview(boolean enable) {
        enablePreview = enable;
    }

    public void setPreviewFragmentClazz(Class<?> clazz) {
        previewFragmentClazz = clazz;
    }
}
