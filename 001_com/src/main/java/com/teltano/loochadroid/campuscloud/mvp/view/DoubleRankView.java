package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface DoubleRankView extends ListLoadingView {
    void setCursor(Cursor cursor, boolean b);
}
