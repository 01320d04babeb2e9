/*
 * Declares no-argument start and stop calls, URL opening, and a save call that takes three
 * strings.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface OperationPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void start();
    public void openUrl(String url);
    public void saveItem(String where,String text,String extra);

    public void stop();
}
