/*
 * Contract for a cover presenter on a ListLoadingView: it loads, shows an AnchorCover, uploads or
 * replaces a CacheFile with a Long time, saves a cover string with a remark, and clears.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.live.model.server.AnchorCover;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface AnchorCoverPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    void loadCover();

    void uploadCover(CacheFile cover,Long time);

    void showCover(AnchorCover cover);

    void saveCover(String cover, String remark);

    void clearCover();

    void replaceCover(CacheFile cover,Long time);
}
