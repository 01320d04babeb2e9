package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.Friend;

public interface EditInfoView extends IViewDataLoading {
    boolean isOverLimitTipShown();
    void setFriendCount(int count);
    void setFriendName(String name);
    void setFriendRemark(String remark);
    void setFriendVisible(boolean visible);
    void showFriend(Friend friend);
}
