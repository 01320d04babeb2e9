package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

/**
 * The presenter of a send editor in a chat.
 */
public interface SendEditorPresenter<C extends Context, V extends IView> extends EditorPresenter<C, V> {

    /**
     * The chat screen that hosts the editor.
     */
    interface PresenterListener {
    }
}
