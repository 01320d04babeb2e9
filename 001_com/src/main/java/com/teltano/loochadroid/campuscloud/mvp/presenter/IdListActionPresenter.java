/*
 * Declares a single call that receives an IdList, on a presenter bound to any IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.model.server.IdList;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface IdListActionPresenter<V extends IView> extends BaseViewPresenter<V> {

    public void handleIds(IdList idList);
}
