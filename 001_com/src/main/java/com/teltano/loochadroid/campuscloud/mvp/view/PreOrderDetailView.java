/*
 * Loading view that shows a PreOrderInfo with preformatted description, user count and time-left
 * strings, and toggles whether it is enabled.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.mvp.view.IViewDataLoading;

public interface PreOrderDetailView extends IViewDataLoading {

    void showPreOrderDetail(PreOrderInfo info, String description, String userCount, String timeLeft);

    void setPreOrderEnabled(boolean enabled);
}
