package com.teltano.mvp.presenter;

import android.support.v4.app.FragmentActivity;

import com.teltano.mvp.view.IView;

/**
 * The presenter that loads the messages of a chat.
 */
public interface ChatLoader<V extends IView> extends IPresenter<FragmentActivity, V> {

    /**
     * The chat screen that shows the loaded messages.
     */
    interface LoadedListener {
    }
}
