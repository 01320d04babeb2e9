/*
 * Data-loading presenter contract for any IView that adds a setter for an integer apply state.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

public interface ApplyChatContract<V extends IView> extends DataLoadingPresenter<V> {

    void setApplyState(int state);
}
