/*
 * Declares a list-loading presenter whose one added call selects a GType value from the server
 * model.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.GType;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface TypePresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void selectType(GType type);
}
