package com.teltano.loochadroid.campuscloud.mvp.presenter;

/**
 * Raw SpacePresenter with no type arguments, so entity and view types are unchecked.
 */
public interface BaseItemPresenter extends SpacePresenter {
}
