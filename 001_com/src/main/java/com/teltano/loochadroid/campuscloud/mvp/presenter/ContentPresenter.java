/*
 * Presenter contract for a HotAdvertView2 that takes a query string through setQuery.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertView2;
import com.teltano.mvp.presenter.BasePresenter;

public interface ContentPresenter<V extends HotAdvertView2> extends BasePresenter<V>{
    public void setQuery(String query);
}
