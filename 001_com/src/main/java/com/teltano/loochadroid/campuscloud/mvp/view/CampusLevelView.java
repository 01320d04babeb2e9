package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface CampusLevelView extends ListLoadingView {
    /*CHECK*/ void setSwitchTitle(String arg0);
    /*CHECK*/ void swapCursor(Cursor arg0, boolean arg1);
}
