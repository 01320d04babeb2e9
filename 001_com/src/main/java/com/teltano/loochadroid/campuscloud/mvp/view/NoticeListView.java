/*
 * Binds CursorView to Cursor and adds a getter that returns a list of CacheNotice objects.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface NoticeListView extends CursorView<Cursor> {

    public List<CacheNotice> getNotices();
}
