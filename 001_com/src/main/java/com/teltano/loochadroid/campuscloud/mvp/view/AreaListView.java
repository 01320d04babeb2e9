package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface AreaListView extends ListLoadingView {
    /*CHECK*/ void setHasMore(boolean arg0);
    /*CHECK*/ void showFooter(Object arg0);

    void bindCursor(Cursor cursor, boolean clear);
    void setEmptyVisible(boolean isVisible);
}
