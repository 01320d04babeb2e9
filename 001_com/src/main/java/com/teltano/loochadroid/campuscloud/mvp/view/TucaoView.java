package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.model.server.campus.ThemeTag;

public interface TucaoView extends ListLoadingView {
    /*CHECK*/ void setCursor(Cursor arg0, boolean arg1);
    /*CHECK*/ void setEmptyTip(Object arg0);
    /*CHECK*/ void setThemeTag(ThemeTag arg0);
}
