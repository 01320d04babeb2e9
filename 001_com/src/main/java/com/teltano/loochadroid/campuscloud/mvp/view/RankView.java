package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface RankView extends ListLoadingView {
    /*CHECK*/ void changeCursor(Cursor arg0, boolean arg1);
    String getRankArgument();
    String getSelectedMessageId();
    /*CHECK*/ void showEmptyView(Object arg0);
}
