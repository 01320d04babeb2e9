package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface CategoryView extends ListLoadingView {
    /*CHECK*/ void changeCursor(Cursor arg0, boolean arg1);
    /*CHECK*/ void setCategory(int arg0);
}
