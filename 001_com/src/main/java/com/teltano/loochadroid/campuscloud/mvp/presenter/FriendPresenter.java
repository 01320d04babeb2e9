/*
 * Adds selection by index to the friend list presenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.IView;

public interface FriendPresenter<V extends IView> extends FriendListPresenter<V>{
    void selectIndex(int index);
}
