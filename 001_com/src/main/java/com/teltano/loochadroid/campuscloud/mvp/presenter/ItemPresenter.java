/*
 * View-bound presenter contract that selects an item by int position and refreshes on request.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ItemPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void selectItem(int position);
    public void refresh();
}
