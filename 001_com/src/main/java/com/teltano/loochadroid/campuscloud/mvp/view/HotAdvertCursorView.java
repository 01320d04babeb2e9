/*
 * Declares a Cursor view that takes hot advert and advertise lists through separate calls and
 * answers whether it has already loaded.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface HotAdvertCursorView extends CursorView<Cursor> {
    void setHotAdverts(List<CacheHotAdvert> hotAdverts);

    void setAdvertise(List<CacheAdverInfo> cacheAdverInfos);

    boolean isLoaded();
}
