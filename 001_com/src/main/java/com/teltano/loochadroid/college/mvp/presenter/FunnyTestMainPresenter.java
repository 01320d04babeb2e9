package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.FunnyTestMainView;
import com.teltano.mvp.presenter.BaseViewPresenter;

/**
 * Picks the tests of the funny-test home and acts on a tap, given by the tapped view's id.
 */
public interface FunnyTestMainPresenter<V extends FunnyTestMainView> extends BaseViewPresenter<V> {

    void handleViewClick(int viewId);
}
