package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.IAtFriendsView;
import com.teltano.mvp.presenter.BaseViewPresenter;

/**
 * Presenter of the @-mention strip; the editor's presenter takes it as a sub-presenter.
 */
public interface AtFriendsPresenter<V extends IAtFriendsView> extends BaseViewPresenter<V> {
}
