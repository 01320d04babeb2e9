/*
 * View contract for the growth record screen: a text dialog, the scored detail record, and a
 * delayed hint animation.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.mvp.view.IViewDataLoading;

public interface GrowUpRecordView extends IViewDataLoading {
    void showDialog(int type, String level, String desc, String creditName);
    void showDetail(SFDetail detail);
    void markWaveBgShown();
}
