package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * State arrives as an int, with a separate boolean checked flag.
 */
public interface ToggleStatePresenter<V extends ListLoadingView> extends BasePresenter<V> {
    void setState(int left);

    void setChecked(boolean checked);
}
