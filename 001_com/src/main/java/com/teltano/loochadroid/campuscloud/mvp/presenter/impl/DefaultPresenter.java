package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.DefaultContract;
import com.teltano.loochadroid.campuscloud.mvp.view.LoadingOnlyView;
import com.teltano.mvp.presenter.content.SimplePresenter;

/**
 * Adds nothing to SimplePresenter beyond binding it to DefaultContract for LoadingOnlyView.
 */
public class DefaultPresenter extends SimplePresenter<LoadingOnlyView> implements DefaultContract<LoadingOnlyView> {
}
