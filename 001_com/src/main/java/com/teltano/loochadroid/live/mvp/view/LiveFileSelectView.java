/*
 * View contract for picking a cached file. A caller can clear or set the selection, show a cover
 * file or an error, and toggle the confirm button and the switch button.
 */
package com.teltano.loochadroid.live.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.view.IViewDataLoading;

public interface LiveFileSelectView extends IViewDataLoading {
    void clearSelection();

    void selectFile(CacheFile file);

    void showFileError(String errorMessage);

    void showCoverFile(CacheFile file);

    void setConfirmClickable(boolean isClickable);

    void setSwitchBtnVisible(boolean isVisible);

}
