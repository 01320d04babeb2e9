package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface IFunnyTestTabView extends ListLoadingView {
    void showCursor(Cursor cursor, boolean arg1);
}
