package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.model.server.campus.ThemeTag;

public interface TucaoView extends ListLoadingView {
    void setCursor(Cursor cursor, boolean arg1);
    void setEmptyTip(Object tip);
    void setThemeTag(ThemeTag themeTag);
}
