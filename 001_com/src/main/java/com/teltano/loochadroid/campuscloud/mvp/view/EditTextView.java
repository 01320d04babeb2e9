package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.Friend;

public interface EditTextView extends IViewDataLoading {
    boolean hasInputError();
    void setEditLimit(int limit);
    void setFriend(Friend friend);
    void setMobileInput(boolean isMobile);
    void setText(String text);
    void setTitle(String title);
}
