package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Comment operations generic over comment type F. canDelete tells the view whether deleteComment
 * applies to an item. replyComment replies by name and id.
 */
public interface ThemeCommentPresenter2<F extends CacheThemeComment, V extends ListLoadingView> extends BasePresenter<V> {
    void clearComments();
    void loadComments();
    void praiseComment(F comment);
    void showComment(F comment);
    void replyComment(String targetName, String userId);
    void replyTo(F comment);
    void deleteComment(F comment);
    void reportComment(F comment);
    boolean canDelete(F comment);
}
