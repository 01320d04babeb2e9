package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import android.database.Cursor;

public interface CampusSchoolGroupView extends IViewDataLoading {
    /*CHECK*/ void onFirstPageLoaded(String arg0);
    /*CHECK*/ void swapCursor(Cursor arg0);
}
