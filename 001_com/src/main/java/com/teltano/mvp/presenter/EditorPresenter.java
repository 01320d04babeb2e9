package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

/**
 * The presenter of a message editor: it sends what the user wrote.
 */
public interface EditorPresenter<C extends Context, V extends IView> extends IPresenter<C, V> {

    /**
     * The screen that hosts the editor.
     */
    interface PresenterListener {
    }
}
