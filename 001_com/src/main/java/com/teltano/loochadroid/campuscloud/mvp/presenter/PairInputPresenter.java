/*
 * Presenter for a PhotoResultView that submits two string keys, or three through the separate
 * submitWithExtra.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.PhotoResultView;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface PairInputPresenter<V extends PhotoResultView> extends BaseViewPresenter<V>{
    public void submit(String key1, String key2);
    public void submitWithExtra(String key1, String key2, String key3);
}
