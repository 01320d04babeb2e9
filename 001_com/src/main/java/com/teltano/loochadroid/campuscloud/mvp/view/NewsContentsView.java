/*
 * A cursor view that shows a news contents object and swaps or appends news cursors, with a flag
 * for whether more contents exist. It also tracks loading and shows or hides an empty state.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.mvp.view.CursorView;

/**
 * 新闻列表
 */
public interface NewsContentsView extends CursorView<Cursor> {

	void showNewsContents(CacheNewsContents newsContents, boolean hasMoreContents);

	void swapNews(Cursor newsCursor);

	void appendNews(Cursor newsCursor, boolean hasMoreContents);

	void setNewsLoading(boolean loading);

	void showEmptyNews();

	void hideEmptyNews();

}
