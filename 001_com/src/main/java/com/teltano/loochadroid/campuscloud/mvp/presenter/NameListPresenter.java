/*
 * Declares a presenter for a space message list view whose one added call shows a list of names.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageListView;
import com.teltano.mvp.presenter.BasePresenter;

import java.util.List;

public interface NameListPresenter<V extends SpaceMessageListView> extends BasePresenter<V> {
    void showNames(List<String> names);
}
