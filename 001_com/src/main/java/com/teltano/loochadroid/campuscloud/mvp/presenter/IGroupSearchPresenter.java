package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.ListLoadingView;

/**
 * Group search: select searches by keyword, bind asks to join a group.
 */
public interface IGroupSearchPresenter<V extends ListLoadingView> extends NamedItemPresenter<V> {
}
