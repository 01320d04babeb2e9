/*
 * Loading view for an order: one call shows the PreOrderInfo, another shows the List of CacheUser
 * entries.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface OrderUserView extends IViewDataLoading {

    void showOrder(PreOrderInfo info);

    void showUsers(List<CacheUser> users);
}
