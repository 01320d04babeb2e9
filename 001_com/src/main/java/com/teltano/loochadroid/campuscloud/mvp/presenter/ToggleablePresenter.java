/*
 * Declares a list-loading presenter with open and close calls and nothing else added.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ToggleablePresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void open();
    void close();
}
