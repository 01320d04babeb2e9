/*
 * Declares a presenter for a list-loading view that combines text input with comment handling.
 * Input calls read the current title and text and set one, two or many texts. They also set an
 * input mode or single mode flags, a long start-to-end range and tags, and refresh, clear or
 * submit the input, with keyboard show and hide. The comment calls match ThemeCommentPresenter's
 * show, update, like, pin and delete, plus share and report. It also sends a cached message,
 * handles file clicks, loads more comments, collects a message, and takes onResume and onPause
 * calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.ListLoadingView;

public interface ThemeInputPresenter<V extends ListLoadingView> extends BasePresenter<V> {
    String currentTitle();
    String currentText();
    void setText(String text);
    void setTextPair(String text1, String text2);
    void setTexts(String... texts);
    void setInputMode(int mode);
    void setInputModeFlag(int flag, boolean add);
    void setRange(long start, long end);
    boolean isCollected(String messageId);
    void addTag(String tag);
    boolean showAdminCommentMenu(CacheComment comment);
    void showComment(CacheComment comment);
    void showThemeComment(CacheThemeComment comment);
    boolean updateComment(CacheComment comment, boolean scroll);
    void likeComment(CacheComment comment);
    void shareComment(CacheComment comment);
    void pinComment(CacheComment comment);
    void reportComment(CacheComment comment);
    void deleteComment(CacheComment comment);
    void refreshInput();
    void clearInput();
    void showKeyboard();
    void hideKeyboard();
    void submit();
    CacheSendSMsg sendMessage();
    void onFileClick(SyncFile file, View ui);
    /**
     * Loads the next page of comments.
     */
    void loadMoreComments();
    void collectMessage();
    void onResume();
    void onPause();
}
