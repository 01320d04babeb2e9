package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.model.server.campus.MemeTab;
import java.util.List;

public interface MemeSchoolView extends ListLoadingView {
    void onReload();
    void setAdverts(List<CacheAdverInfo> adverts);
    void setMemeTab(MemeTab memeTab);
    void setSchoolName(String schoolName);
    void swapCursor(Cursor cursor);
}
