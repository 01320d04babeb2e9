/*
 * Loading view for a file's action panel: shows the name, toggles edit and select modes, hides
 * actions, takes download, share and delete callbacks per CacheFile, and shows progress or
 * waiting.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.mvp.view.IViewDataLoading;

public interface FileActionView extends IViewDataLoading {

    void showFileName(String name);

    void setEditable(boolean editable);

    void setSelectable(boolean selectable, boolean showMenu);

    void hideActions();

    void onDownload(CacheFile file);

    void onShare(CacheFile file);

    void onDelete(CacheFile file);

    void showProgress();

    void showWaiting();
}
