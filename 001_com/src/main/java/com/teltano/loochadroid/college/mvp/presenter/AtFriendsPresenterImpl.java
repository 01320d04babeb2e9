package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.IAtFriendsView;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * The strip keeps its selection in its adapter, so the presenter only follows the host's
 * lifecycle.
 */
public class AtFriendsPresenterImpl<V extends IAtFriendsView> extends BasePresenter2<V> implements AtFriendsPresenter<V> {
}
