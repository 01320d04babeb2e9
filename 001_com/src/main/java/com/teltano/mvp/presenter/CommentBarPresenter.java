package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

/**
 * The presenter of a comment bar: it sends the comment written in its view.
 */
public interface CommentBarPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {
}
