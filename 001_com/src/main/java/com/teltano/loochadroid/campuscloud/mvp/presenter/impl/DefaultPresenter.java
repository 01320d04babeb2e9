/*
 * Binds the shared BasePresenter2 behaviour to a LoadingOnlyView under DefaultContract and adds no
 * logic of its own.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.DefaultContract;
import com.teltano.loochadroid.campuscloud.mvp.view.LoadingOnlyView;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class DefaultPresenter extends BasePresenter2<LoadingOnlyView> implements DefaultContract<LoadingOnlyView> {
}
