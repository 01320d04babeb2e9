/*
 * A cursor view that shows comment cursors, clearing the old rows first or not. It shows a reply
 * target that is either a plain or a theme comment under a space, and sets a loading flag per
 * space id.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.mvp.view.CursorView;

/**
 * 地点评论列表头UI
 */
public interface CommentListView extends CursorView<Cursor> {
	void showComments(Cursor cursor, boolean clear);

	void showCommentReply(CacheSpaceBase spaceBase, CacheComment comment);

	void showThemeComment(CacheSpaceBase spaceBase, CacheThemeComment comment);

	void setCommentLoading(String spaceId, boolean isLoading);
}
