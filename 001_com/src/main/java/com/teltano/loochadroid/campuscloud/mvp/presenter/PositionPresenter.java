/*
 * Declares a list-loading presenter whose one added call selects an int position.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface PositionPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void selectPosition(int pos);
}
