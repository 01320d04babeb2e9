/*
 * Ties SubscriptionView to the BasePresenter2 base under the ISubscriptionPresenter contract,
 * declaring no members of its own.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ISubscriptionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SubscriptionView;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class SubscriptionPresenter extends BasePresenter2<SubscriptionView> implements ISubscriptionPresenter<SubscriptionView> {
}
