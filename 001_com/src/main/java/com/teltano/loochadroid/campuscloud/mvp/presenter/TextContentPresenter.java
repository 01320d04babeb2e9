/*
 * Declares no-argument open and close calls and a getter returning the current String.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface TextContentPresenter<V extends IView> extends BaseViewPresenter<V> {


    public void open();
    public void close();

    public String getText();

}
