package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import android.database.Cursor;

public interface AddFriendView extends IViewDataLoading {
    void showContacts(Cursor cursor);
}
