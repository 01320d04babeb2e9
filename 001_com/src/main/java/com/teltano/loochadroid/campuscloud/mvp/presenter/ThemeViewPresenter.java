package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Theme detail with comments fixed to CacheThemeComment. checkCollected takes a message id, so any
 * message's collected state can be asked.
 */
public interface ThemeViewPresenter<V extends ListLoadingView> extends ThemeCommentPresenter2<CacheThemeComment, V> {
	CacheThemeDetail getThemeDetail();
	void openSmallClassify();
	void collectMessage();
	boolean checkCollected(String messageId);
	void showFilePreview(SyncFile syncFile, View animTarge);
	void copyMessageText(String content);
}
