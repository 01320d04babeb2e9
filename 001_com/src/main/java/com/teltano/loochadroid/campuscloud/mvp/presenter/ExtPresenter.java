package com.teltano.loochadroid.campuscloud.mvp.presenter;

/**
 * Marker extending the raw LifecyclePresenter, so no view type is bound.
 */
public interface ExtPresenter extends LifecyclePresenter {
}
