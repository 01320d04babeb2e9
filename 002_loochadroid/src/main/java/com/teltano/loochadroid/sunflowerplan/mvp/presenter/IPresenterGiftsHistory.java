/*
 * Declares the contract for the gift history presenter, adding one paging call that fetches the
 * next page of rewards.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.DLActFragmentBaseForSunflowerPlan;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface IPresenterGiftsHistory<V extends IView> extends IPresenter<DLActFragmentBaseForSunflowerPlan, V> {
    void loadMore();
}
