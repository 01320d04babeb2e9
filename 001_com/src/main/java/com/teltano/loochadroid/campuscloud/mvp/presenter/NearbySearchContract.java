package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import java.util.ArrayList;

public interface NearbySearchContract<V extends IView> extends BaseViewPresenter<V> {
    void onError(int requestCode);
    void onResult(int requestCode, int hideFlag, Object data);
    void sendFriendRequest(String reason, ArrayList<Object> users, boolean isClose);
    void setGender(int gender);
}
