/*
 * Declares a loading list screen fed advert data through a Cursor with a gap calculation flag,
 * plus a hot advert list, a classify id and a master flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface HotAdvertView2 extends ListLoadingView {
    void setAdvertData(Cursor cursor, boolean calculateGap);
    void showHotAdverts(List<CacheHotAdvert> adverts);
    void setClssifyId(String classifyId);
    void setMaster(Integer isMaster);
}
