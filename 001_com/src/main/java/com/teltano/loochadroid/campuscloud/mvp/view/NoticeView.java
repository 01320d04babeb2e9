package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;
import com.teltano.loochadroid.cachebean.CacheNotice;
import java.util.List;

public interface NoticeView extends ListLoadingView {
    List<CacheNotice> getNotices();

    void showCursorData(Cursor cursor, boolean append);
    void showNoticeItem(int state,int unreadCount,String title,String time, int type,String objId);
}
