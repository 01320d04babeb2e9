package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WebContentPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.WebContentView;

/**
 * The view is bounded to WebContentView and the presenter extends HsBasePresenter.
 */
public interface ItemSelectPresenter<V extends WebContentView> extends HsBasePresenter<V> {

    public void selectItemAt(int index);

    /**
     * Returns a type nested in WebContentPresenterImpl, so this interface depends on that class.
     */
    public WebContentPresenterImpl.FullscreenChromeClient currentSelection();

}
