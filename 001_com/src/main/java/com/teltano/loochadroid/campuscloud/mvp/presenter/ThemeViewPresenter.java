package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Theme detail with comments fixed to CacheThemeComment. isLiked takes a user id, so any user's
 * like state can be asked.
 */
public interface ThemeViewPresenter<V extends ListLoadingView> extends ThemeCommentPresenter2<CacheThemeComment, V> {
	CacheThemeDetail getThemeDetail();
	void praise();
	void refresh();
	boolean isLiked(String userId);
	void showFile(SyncFile syncFile, View animTarge);
	void setContent(String content);
}
