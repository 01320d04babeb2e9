/*
 * Binds the view to FriendSearchView and adds one call that passes a text string.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.FriendSearchView;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface QueryPresenter<V extends FriendSearchView> extends BaseViewPresenter<V> {
    public void confirmText(String text);
}
