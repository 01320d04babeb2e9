package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface DoubleInfoView extends ListLoadingView {
    void showAreaCursor(Cursor cursor, boolean arg1);
    void showPairBollCursor(Cursor cursor, boolean arg1);
    void showEmptyView(Object arg0);
    int getDataCount();
}
