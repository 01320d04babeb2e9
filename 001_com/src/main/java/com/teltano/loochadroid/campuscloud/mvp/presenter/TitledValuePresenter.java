/*
 * View-bound presenter that returns a title string and takes the title as an int resource id.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface TitledValuePresenter<V extends IView> extends BaseViewPresenter<V> {
    public String getTitle();
    public void setTitleRes(int res);
}
