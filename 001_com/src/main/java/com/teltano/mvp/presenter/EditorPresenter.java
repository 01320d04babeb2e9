package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.mvp.view.IView;

/**
 * The presenter of a message editor (its emoji and attachment panel too): it sends what the user wrote.
 */
public interface EditorPresenter<C extends Context, V extends IView> extends EmojiPresenter<C, V> {

    /**
     * The screen that hosts the editor: it hears of what the editor did, and each screen takes
     * the calls it needs.
     */
    interface PresenterListener {

        /**
         * An item of the editor's menus was chosen.
         */
        default void onItemAction(int id) {
        }

        /**
         * The message went out: the user it mentioned is forgotten.
         */
        default void resetAtUser() {
        }

        /**
         * The message went out: the editor is emptied.
         */
        default void clearInput() {
        }
    }

    /**
     * The hosting screen that hears of what the editor did.
     */
    void setListener(PresenterListener listener);
}
