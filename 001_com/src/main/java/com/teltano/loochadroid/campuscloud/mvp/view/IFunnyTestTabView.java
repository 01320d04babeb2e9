package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface IFunnyTestTabView extends ListLoadingView {
    /*CHECK*/ void showCursor(Cursor arg0, boolean arg1);
}
