package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.presenter.IDataPresenter;
import com.teltano.mvp.view.IView;

public interface ISubscriptionPresenter<V extends IView> extends BaseViewPresenter<V>, IDataPresenter<V> {
}
