/*
 * Declares a view-bound presenter that shows a cached friend and searches by text. It keeps empty
 * and loading flags that it can both set and report.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface FriendListPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void showFriend(CacheFriend friend);
    void search(String text);
    void setEmpty(boolean status);
    void setLoading(boolean status);
    boolean isEmpty();
    boolean isLoading();
}
