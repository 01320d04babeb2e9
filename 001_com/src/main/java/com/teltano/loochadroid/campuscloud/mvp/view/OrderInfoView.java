/*
 * Loading view that shows one PreOrderInfo together with an order time string.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.mvp.view.IViewDataLoading;

public interface OrderInfoView extends IViewDataLoading {

    void showOrderInfo(String orderTime, PreOrderInfo info);
}
