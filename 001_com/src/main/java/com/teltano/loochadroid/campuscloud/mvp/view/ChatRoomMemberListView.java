package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import android.database.Cursor;

public interface ChatRoomMemberListView extends IViewDataLoading {
    void swapContentCursor(Cursor cursor);
}
