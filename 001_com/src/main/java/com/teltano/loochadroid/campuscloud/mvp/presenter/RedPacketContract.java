package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface RedPacketContract<V extends IView> extends BaseViewPresenter<V> {
    void handleBonusAction();
    void retryLoad();

}
