/*
 * Presenter for the empty loading view; it inherits network tracking from its parent and does
 * nothing when the connection comes back.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.PlainPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.EmptyLoadingView;

public class BlankPresenter extends ConnectivityAwarePresenter<EmptyLoadingView> implements PlainPresenter2<EmptyLoadingView> {

	@Override
	protected void onNetworkRestored() {

	}
}
