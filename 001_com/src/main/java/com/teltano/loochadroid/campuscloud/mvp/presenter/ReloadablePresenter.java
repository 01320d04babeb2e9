/*
 * Declares a list-loading presenter that reloads fully or by key, clears, and releases.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ReloadablePresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void reload();
    void reloadByKey(String key);
    void clear();
    void release();
}
