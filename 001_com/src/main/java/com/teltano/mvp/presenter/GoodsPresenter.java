package com.teltano.mvp.presenter;

import com.teltano.mvp.view.IView;

/**
 * Presenter for a titled list whose items are chosen by index.
 */
public interface GoodsPresenter<V extends IView> extends ViewPresenter<V> {
    void setTitle(String title);

    void selectItem(int index);
}
