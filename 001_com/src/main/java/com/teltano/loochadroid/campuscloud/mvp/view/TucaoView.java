package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import android.database.Cursor;
import com.teltano.loochadroid.model.server.campus.ThemeTag;

public interface TucaoView extends IViewDataLoading {
    /*CHECK*/ void setCursor(Cursor arg0, boolean arg1);
    /*CHECK*/ void setEmptyTip(Object arg0);
    /*CHECK*/ void setThemeTag(ThemeTag arg0);
}
