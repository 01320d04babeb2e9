/*
 * Adds one call that takes an android View to BaseViewPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ViewPresenter3<V extends IView> extends BaseViewPresenter<V> {

    public void bindView(View view);


}
