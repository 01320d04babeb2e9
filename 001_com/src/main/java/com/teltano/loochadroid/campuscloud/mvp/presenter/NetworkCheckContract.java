package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface NetworkCheckContract<V extends IView> extends BaseViewPresenter<V> {
    String getErrorMessage();
    String getHint();
    void resetChecks();
    void startChecks();

}
