package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface ActivitiesContentView extends ListLoadingView {
    void setSwitchText(String text);
    void showCursor(Cursor cursor, boolean scrollToBegin);
}
