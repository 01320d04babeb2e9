package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import com.teltano.loochadroid.cachebean.CacheUser;

public interface MyOrderOfStorePresenter<V extends IView> extends BasePresenter<V> {
    void confirmReceipt(String infoId);
    void deleteOrder(String infoId);
    void openUserProfile(CacheUser user);
    void showLogistics(String infoId);
    void showOrderDetail(String orderId);
    void startPayPage(int type, int payMode, String preOrderId);
}
