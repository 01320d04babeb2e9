/*
 * ListPresenter for view V that adds tab selection by int index.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.IView;

public interface TabPresenter2<V extends IView> extends ListPresenter<V> {
    public void selectTab(int index);
}
