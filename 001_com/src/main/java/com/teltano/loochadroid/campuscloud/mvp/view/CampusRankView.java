package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface CampusRankView extends ListLoadingView {
    String getMessageRankIndex();
    int getRankCount();
    void onCursorChanged(Cursor cursor, boolean isSyncSucess);
    void onHeadButtonClick(int viewId);
    String getSelectedMessageId();
}
