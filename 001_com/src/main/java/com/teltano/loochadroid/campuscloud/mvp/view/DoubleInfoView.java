package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface DoubleInfoView extends ListLoadingView {
    void a(Cursor arg0, boolean arg1);
    void b(Cursor arg0, boolean arg1);
    void d(Object arg0);
    int getDataCount();
}
