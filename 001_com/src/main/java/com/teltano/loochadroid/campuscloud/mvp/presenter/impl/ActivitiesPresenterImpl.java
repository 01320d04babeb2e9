package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivitiesPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivitiesView;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * The activities page. Its body view's presenter loads and shows the activities; this one only
 * hosts it as a sub-presenter, so the body follows the page's lifecycle.
 */
public class ActivitiesPresenterImpl extends BasePresenter2<ActivitiesView> implements ActivitiesPresenter<ActivitiesView> {
}
