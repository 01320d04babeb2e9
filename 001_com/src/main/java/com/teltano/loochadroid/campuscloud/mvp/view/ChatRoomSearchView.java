package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import android.database.Cursor;

public interface ChatRoomSearchView extends IViewDataLoading {
    void hideLoadMore();
    void onCursorLoaded(Cursor cursor, boolean arg1);
    void selectItem(long id);
    void setListPosition(int position);
    void showLoadMore();
    void swapCursor(Cursor cursor);
}
