package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.Friend;

public interface EditTextView extends IViewDataLoading {
    boolean hasInputError();
    /*CHECK*/ void setEditLimit(int arg0);
    /*CHECK*/ void setFriend(Friend arg0);
    /*CHECK*/ void setMobileInput(boolean arg0);
    /*CHECK*/ void setText(String arg0);
    /*CHECK*/ void setTitle(String arg0);
}
