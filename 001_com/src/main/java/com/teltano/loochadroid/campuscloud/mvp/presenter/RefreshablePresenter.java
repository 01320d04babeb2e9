/*
 * Presenter contract for a ListLoadingView with separate calls to refresh and to load more.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface RefreshablePresenter<V extends ListLoadingView> extends BasePresenter<V> {
	void refresh();
	void loadMore();
}
