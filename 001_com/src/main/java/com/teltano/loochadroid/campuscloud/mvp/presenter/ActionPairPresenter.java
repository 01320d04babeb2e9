/*
 * Presenter contract for a list-loading view that takes a pair of string keys and has a separate
 * confirm step.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ActionPairPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    public void submitPair(String key1, String key2);

    public void confirm();
}
