/*
 * Pairs two no-argument calls, confirm and cancelConfirm, on a presenter whose view must be a
 * PlainLoadingView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.PlainLoadingView;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface ConfirmPresenter<V extends PlainLoadingView> extends BaseViewPresenter<V> {


    public void confirm();

    public void cancelConfirm();

}
