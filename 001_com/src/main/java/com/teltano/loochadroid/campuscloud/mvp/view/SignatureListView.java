package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface SignatureListView extends ListLoadingView {
    void showCursorData(Cursor cursor, boolean append);
}
