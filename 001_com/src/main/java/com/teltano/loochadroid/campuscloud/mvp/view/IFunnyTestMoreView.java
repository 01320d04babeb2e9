package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface IFunnyTestMoreView extends ListLoadingView {
    void showCursor(Cursor cursor, boolean arg1);
    void showEmptyView(Object arg0);
}
