/*
 * List-loading presenter contract with a single call that submits a new name for the given user
 * id.
 */
package com.teltano.loochadroid.live.mvp.presenter;

import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface LiveNamePresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {

    void updateName(String userId, String userName);
}
