/*
 * Loading view that shows one PreOrderInfo and, in a separate call, a pay result.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.mvp.view.IViewDataLoading;

public interface PreOrderView extends IViewDataLoading {

    void showPreOrder(PreOrderInfo info);

    void showPayResult();
}
