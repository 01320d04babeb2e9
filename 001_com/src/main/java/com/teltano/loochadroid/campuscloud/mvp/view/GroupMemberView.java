package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface GroupMemberView extends ListLoadingView {
    void bindCursor(Cursor c, boolean forceUpdate);
}
