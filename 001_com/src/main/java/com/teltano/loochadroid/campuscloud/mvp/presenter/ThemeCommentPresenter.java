/*
 * Declares a presenter for a comment list view that keeps draft text, saves a draft under a key,
 * and returns the last input. It shows, updates, likes, pins or deletes cached comments, and shows
 * theme comments through a separate call.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.campuscloud.mvp.view.CommentListView;
import com.teltano.mvp.presenter.BasePresenter;

public interface ThemeCommentPresenter<V extends CommentListView> extends BasePresenter<V> {
    String draftText();
    void setDraft(String text);
    void saveDraft(String key, String text);
    String lastInput();
    boolean showAdminCommentMenu(CacheComment comment);
    void showComment(CacheComment comment);
    void showThemeComment(CacheThemeComment comment);
    boolean updateComment(CacheComment comment, boolean scroll);
    void likeComment(CacheComment comment);
    void pinComment(CacheComment comment);
    void deleteComment(CacheComment comment);
}
