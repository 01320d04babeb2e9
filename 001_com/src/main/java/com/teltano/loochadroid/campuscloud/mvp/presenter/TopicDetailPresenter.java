/*
 * Comment presenter contract fixed to CacheThemeComment that adds topic actions: theme and tag
 * clicks, voting by topic and option id, sharing from an anchor view, copying text, file preview,
 * opening the publisher profile or schoolmate topics, and checking the tag tip.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.view.ListLoadingView;

public interface TopicDetailPresenter<V extends ListLoadingView> extends ThemeCommentPresenter2<CacheThemeComment, V> {

    void onThemeClick(CacheTheme cacheTheme);

    void vote(long topicId, long optionId);

    /**
     * Varargs, so callers may pass zero, one or many tags.
     */
    void onTagClick(String... tags);
    void shareContents(View anchor);
	void copyContent(String content);
	void previewFile(SyncFile syncFile, View animTarge);
	void openPublisherProfile();
    void openSchoolmateTopics();
    void checkTagTip();
}
