package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface RecentChatView extends ListLoadingView {
    void onCursorLoaded(Cursor cursor, boolean isShortcut);
}
