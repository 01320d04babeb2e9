/*
 * Presenter for a list-loading view that exposes a title string and updates the title, description
 * and editable flag together.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface TitledPresenter2<V extends ListLoadingView> extends BasePresenter<V> {
    public String getTitle();
    public void updateValue(String title, String desc, boolean editable);
}
