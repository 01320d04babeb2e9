/*
 * Presenter contract for a ListLoadingView that receives the text and its hint as separate
 * strings.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface StringInputPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    public void setText(String text);

    public void setHint(String hintStr);
}
