package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface AreaListView extends ListLoadingView {
    void setHasMore(boolean hasMore);
    void showFooter(Object arg0);

    void bindCursor(Cursor cursor, boolean clear);
    void setEmptyVisible(boolean isVisible);
}
