package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import android.database.Cursor;

public interface ChatRoomSearchView extends IViewDataLoading {
    /*CHECK*/ void hideLoadMore();
    /*CHECK*/ void onCursorLoaded(Cursor arg0, boolean arg1);
    /*CHECK*/ void selectItem(long arg0);
    /*CHECK*/ void setListPosition(int arg0);
    /*CHECK*/ void showLoadMore();
    /*CHECK*/ void swapCursor(Cursor arg0);
}
