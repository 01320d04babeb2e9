package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.Friend;

public interface EditInfoView extends IViewDataLoading {
    boolean isFriendMode();
    /*CHECK*/ void setFriendCount(int arg0);
    /*CHECK*/ void setFriendName(String arg0);
    /*CHECK*/ void setFriendRemark(String arg0);
    /*CHECK*/ void setFriendVisible(boolean arg0);
    /*CHECK*/ void showFriend(Friend arg0);
}
