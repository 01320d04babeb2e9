package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;
import java.util.ArrayList;

public interface NearbyUserPresenter<V extends IView> extends BasePresenter<V> {
    void sendFriendRequest(String content, ArrayList<Object> users, boolean selectCloseFriend);
    void setGender(int i);
}
