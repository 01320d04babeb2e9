package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.cachebean.CacheNotice;
import java.util.List;

public interface NoticeView extends ListLoadingView {
    List<CacheNotice> getNotices();
    /*CHECK*/ void setItems(Cursor arg0, boolean arg1);
    /*CHECK*/ void updateNoticeItem(int arg0, int arg1, String arg2, String arg3, int arg4, String arg5);
}
