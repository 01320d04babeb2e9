/*
 * List-loading presenter that adds one query call keyed by a user name string.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface NamePresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    public void queryName(String userName);
}
