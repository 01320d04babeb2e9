/*
 * Presenter bound to an OnlineTimeView that selects an index by position and has a separate
 * confirm step.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.OnlineTimeView;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface SelectablePresenter<V extends IView> extends BasePresenter<OnlineTimeView> {
    public void selectIndex(int position);
    public void confirm();
}
