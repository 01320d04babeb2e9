/*
 * List-loading presenter that adds one call taking a CacheTheme.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ThemePresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    public void applyTheme(CacheTheme theme);
}
