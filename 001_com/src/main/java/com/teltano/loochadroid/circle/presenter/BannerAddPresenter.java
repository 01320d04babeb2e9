package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.view.BannerAddView;
import com.teltano.mvp.presenter.Presenter;

/**
 * Adds a banner from a picked image file.
 */
public interface BannerAddPresenter<V extends BannerAddView> extends Presenter<V> {
    void submitCacheFile(CacheFile file);
}
