package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface RankView extends ListLoadingView {
    void changeCursor(Cursor cursor, boolean arg1);
    String getRankArgument();
    String getSelectedMessageId();
    void showEmptyView(Object arg0);
}
