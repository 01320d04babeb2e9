/*
 * Declares a presenter tied to a FragmentActivity that resets its state, starts a reply to a
 * cached comment, and handles an int-coded action raised from a View.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

public interface CommentActionPresenter<V extends IView> extends IPresenter<FragmentActivity,V> {
    void reset();
    void replyComment(CacheComment comment);
    void onCommentAction(int action, View ui);
}
