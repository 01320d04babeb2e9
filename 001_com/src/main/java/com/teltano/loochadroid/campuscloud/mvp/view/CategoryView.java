package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface CategoryView extends ListLoadingView {
    void changeCursor(Cursor cursor, boolean arg1);
    void setCategory(int category);
}
