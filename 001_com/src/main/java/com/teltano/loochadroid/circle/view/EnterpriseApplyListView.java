package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.mvp.view.IViewDataLoading;

/**
 * One report made in a circle.
 */
public interface EnterpriseApplyListView extends IViewDataLoading {
    void showComplaint(ComplaintInfo complaint);

    void onProcessResult(boolean success);
}
