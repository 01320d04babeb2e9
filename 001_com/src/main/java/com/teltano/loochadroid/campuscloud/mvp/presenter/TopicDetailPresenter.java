package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Comment presenter for one theme, fixed to CacheThemeComment, that also composes and sends
 * content with files and tags and updates counts.
 */
public interface TopicDetailPresenter<V extends ListLoadingView> extends ThemeCommentPresenter2<CacheThemeComment, V> {

    void setTheme(CacheTheme cacheTheme);

    void updateCount(long count, long flag);

    void setTags(String... tags);
    void showMenu(View anchor);
	void setContent(String content);
	void showFile(SyncFile syncFile, View animTarge);
	void send();
    void refresh();
    void clear();
}
