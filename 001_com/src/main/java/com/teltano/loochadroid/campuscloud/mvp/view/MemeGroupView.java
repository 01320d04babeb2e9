package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface MemeGroupView extends ListLoadingView {
    void setCursor(Cursor result);
    void showBanner(String url);
}
