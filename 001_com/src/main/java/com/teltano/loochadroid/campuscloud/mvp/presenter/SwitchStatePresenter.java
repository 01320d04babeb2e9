/*
 * Presenter contract for a ListLoadingView that takes an int state and a separate checked flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface SwitchStatePresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void setState(int state);

    void setChecked(boolean checked);
}
