/*
 * View contract for the credit detail screen: a presenter shows dialogs, redraws scores from an
 * SFDetail and starts the highlight animation.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.mvp.view.IViewDataLoading;

public interface IViewGrowUpRecord extends IViewDataLoading {

    void showDialog(int requestCode, String title, String text, String buttonTxt);

    void refreshUi(SFDetail detail);

    void showWaveBg();
}
