/*
 * A cursor view for a space's comment list. Besides the documented list, count and sending calls,
 * it shows reply targets and tracks refreshing and editability. It reports send completion and
 * errors, toggles an empty view, and hides the keyboard.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.mvp.view.CursorView;

/**
 * 动态评论列表UI
 */
public interface SpaceCommentsView extends CursorView<Cursor> {

	/**
	 * 清除评论列表
	 */
	public void clearComments();

	/**
	 * 追加评论数据
	 *
	 * @param cursor
	 *            评论数据
	 * @param hasMore
	 *            还有更多可加载
	 */
	public void appendComments(Cursor cursor, boolean hasMore);

	/**
	 * 替换评论最新数据
	 *
	 * @param cursor
	 */
	public void swapComments(Cursor cursor);

	/**
	 * 设置评论列表是否存在加载更多
	 *
	 * @param loading
	 */
	public void setLoadingMore(boolean loading);

	/**
	 * 设置评论总数
	 *
	 * @param count
	 */
	public void setCommentCount(int count,boolean loadMore);

	/**
	 * 发送状态
	 */
	public void setSendEnabled(String position,boolean enabled);

	/**
	 * 显示发送评论是否发送成功
	 *
	 * @param commentSms
	 */
	public void showSentMessage(CacheSendSMsg commentSms);


	/**
	 * Pairs a space item with a plain comment to reply to; showThemeReply below takes a theme
	 * comment instead.
	 */
	public void showCommentReply(CacheSpaceBase cellListItem, CacheComment comment);

	public void showThemeReply(CacheSpaceBase cellListItem, CacheThemeComment comment);

	void setCommentRefreshing(boolean isrefreshing);

	void setEditable(boolean hasEmotion);

	/**
	 * Signals only that a send has finished, unlike showSentMessage, which carries the sent
	 * message itself.
	 */
	void onSendComplete();

	void showError(String errorMsg);

	void showEmptyView();

	void hideEmptyView();

    void hideKeyboard();
}
