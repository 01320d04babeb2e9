package com.teltano.mvp.presenter;

import com.teltano.mvp.view.IView;

/**
 * A list presenter whose view shows the loading states.
 */
public interface ListLoadingPresenter<V extends IView> extends ListPresenter<V> {
}
