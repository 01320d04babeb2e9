package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.model.server.campus.MemeTab;
import java.util.List;

public interface MemeSchoolView extends ListLoadingView {
    /*CHECK*/ void onReload();
    /*CHECK*/ void setAdverts(List<CacheAdverInfo> arg0);
    /*CHECK*/ void setMemeTab(MemeTab arg0);
    /*CHECK*/ void setSchoolName(String arg0);
    /*CHECK*/ void swapCursor(Cursor arg0);
}
