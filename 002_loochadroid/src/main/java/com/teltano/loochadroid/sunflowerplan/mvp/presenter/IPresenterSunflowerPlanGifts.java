/*
 * Contract for the plan gifts presenter: reload the current level, submit a task by order id,
 * query one level's info, and open the growth record, gift history or a free-prize link.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.DLActFragmentBaseForSunflowerPlan;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface IPresenterSunflowerPlanGifts<V extends IView> extends IPresenter<DLActFragmentBaseForSunflowerPlan, V> {
    void requeryCurrentLevel();
    void submitTask(String orderId);
    void qryLevelInfo(int level);
    void jumpToGrowUpRecord();
    void jumpToGiftsHistory();
    void jumpToFreePrize(String link);
}
