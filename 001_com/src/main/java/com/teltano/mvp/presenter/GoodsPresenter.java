package com.teltano.mvp.presenter;

import com.teltano.mvp.view.IView;

/**
 * Presenter for a titled list whose items are chosen by index.
 */
public interface GoodsPresenter<V extends IView> extends ViewPresenter<V> {
    void setTitle(String title);

    void selectItem(int index);

    /** Removes the message shown at position. */
    void removeMessage(int position);

    /** Edits the photo shown at position. */
    void editPhoto(int position);
}
