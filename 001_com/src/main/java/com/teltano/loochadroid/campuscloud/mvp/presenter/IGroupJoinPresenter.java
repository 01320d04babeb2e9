package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.IView;

/**
 * Gets the answer to a join request (GroupRequestLoader).
 */
public interface IGroupJoinPresenter<V extends IView> extends VoidResultPresenter2<V> {
}
