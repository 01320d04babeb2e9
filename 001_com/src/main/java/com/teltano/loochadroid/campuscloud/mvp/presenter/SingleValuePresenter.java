/*
 * Presenter for a CursorListView whose one own member sets a single string value.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.CursorListView;
import com.teltano.mvp.presenter.BasePresenter;

public interface SingleValuePresenter<V extends CursorListView> extends BasePresenter<V> {
    public void setValue(String value);
}
