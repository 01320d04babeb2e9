/*
 * Marks presenters of a banner list view; it declares nothing beyond Presenter.
 */
package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.circle.view.BannerListView;
import com.teltano.mvp.presenter.Presenter;

public interface BannerListPresenter<V extends BannerListView> extends Presenter<V> {
}
