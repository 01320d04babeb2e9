/*
 * A cursor view for one comment box. It takes a comment id, sets text or inserts it with a start
 * and count, can be enabled or disabled, and exposes its CommentBase.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.ui.view.CommentBase;
import com.teltano.mvp.view.CursorView;

public interface CommentView2 extends CursorView<Cursor> {

	void setCommentId(long commentId);

	void setContent(String comment);

	void insertComment(String comment, int start, int count);

	void setCommentEnabled(boolean enabled);

	CommentBase getCommentView();
}
