/*
 * Contract for the growth record presenter: fetch a credit description by numeric type and record
 * when the wave background was shown.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.DLActFragmentBaseForSunflowerPlan;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface IPresenterGrowUpRecord<V extends IView> extends IPresenter<DLActFragmentBaseForSunflowerPlan, V> {
    void getCreditDesc(int type);
    void recordWaveBgTime();
}
