/*
 * Declares a form submission call and a tab selection call for any IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ShareFormPresenter<V extends IView> extends BaseViewPresenter<V> {

    /**
     * Takes five strings; here the tab is a string id, while selectTab takes an int position.
     */
    public void submitForm(String title,String description,String keyword,String tabId,String extra);

    public void selectTab(int position);

}
