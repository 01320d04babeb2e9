/*
 * View-bound presenter contract whose one own member submits three string keys together.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface TripleInputPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void submit(String key1, String key2,String key3);
}
