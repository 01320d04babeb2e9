/*
 * Contract for the plan home presenter, covering watering and its history, opening credit,
 * sharing, and navigation to the growth record, gifts and free-prize screens.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.DLActFragmentBaseForSunflowerPlan;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface IPresenterSunflowerPlanHome<V extends IView> extends IPresenter<DLActFragmentBaseForSunflowerPlan, V> {
    void watering();
    void getWateringHistory();
    void openCredit();
    void share();
    void jumpToGrowUpRecord();
    void jumpToGifts();
    void jumpToFreePrize();
}
