/*
 * Declares one call taking two strings and an int index, on a presenter bound to any IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface CountPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void updateCount(String where,String text,int index);
}
