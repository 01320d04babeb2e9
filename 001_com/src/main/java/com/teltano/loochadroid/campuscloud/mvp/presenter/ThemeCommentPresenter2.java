package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

/**
 * Comment operations generic over comment type F. showCommentMenu tells the view whether the
 * comment's menu was shown. replyComment(F) opens the reply input; replyComment(String, String)
 * loads the floor of a reply.
 */
public interface ThemeCommentPresenter2<F extends CacheThemeComment, V extends ListLoadingView> extends BasePresenter<V> {
    void praise();
    void share();
    void praiseComment(F comment);
    void replyComment(F comment);
    void replyComment(String targetName, String userId);
    void resendComment(F comment);
    void deleteComment(F comment);
    void reportComment(F comment);
    boolean showCommentMenu(F comment);
}
