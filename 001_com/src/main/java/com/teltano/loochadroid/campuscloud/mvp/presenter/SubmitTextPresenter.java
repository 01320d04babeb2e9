/*
 * Binds the view to FriendListView3 and adds one call that submits a text string.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.FriendListView3;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface SubmitTextPresenter<V extends FriendListView3> extends BaseViewPresenter<V> {
    public void submitText(String text);
}
