package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.BaseWebPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.WebContentView;

/**
 * The view is bounded to WebContentView and the presenter extends WebPresenter.
 */
public interface ItemSelectPresenter<V extends WebContentView> extends WebPresenter<V> {

    public void selectItemAt(int index);

    /**
     * Returns a type nested in BaseWebPresenter, so this interface depends on that class.
     */
    public BaseWebPresenter.FullscreenChromeClient getChromeClient();

}
