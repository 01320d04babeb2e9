/*
 * Presenter contract bound to a CursorDataView3 that sets the empty state with an int message
 * type, and shows, adds or removes a CacheVisitor.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorDataView3;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface Presenter2<V extends IView> extends BasePresenter<CursorDataView3> {

    void setEmpty(boolean empty, int nullMessageType);

    void showVisitor(CacheVisitor cacheVisitor);

    void addVisitor(CacheVisitor cacheVisitor);

    void removeVisitor(CacheVisitor cacheVisitor);
}
