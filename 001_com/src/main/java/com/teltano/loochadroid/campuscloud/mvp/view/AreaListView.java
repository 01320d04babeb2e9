package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface AreaListView extends ListLoadingView {
    /*CHECK*/ void setHasMore(boolean arg0);
    /*CHECK*/ void showCursor(Cursor arg0, boolean arg1);
    /*CHECK*/ void showFooter(Object arg0);
}
