/*
 * Presenter contract for the plan screen: records that the wave background was shown, and loads a
 * credit description by index.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import com.teltano.mvp.presenter.Presenter;
import com.teltano.mvp.view.IView;

public interface SunflowerPlanPresenter<V extends IView> extends Presenter<V>{

    void markWaveBgShown();

    void loadCreditDesc(int position);
}
