package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ISubscriptionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SubscriptionView;
import com.teltano.mvp.presenter.base.BasePresenter;

public class SubscriptionPresenter extends BasePresenter<SubscriptionView> implements ISubscriptionPresenter<SubscriptionView> {
}
