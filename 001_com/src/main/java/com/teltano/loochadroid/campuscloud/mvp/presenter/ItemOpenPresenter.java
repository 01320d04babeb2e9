/*
 * Declares a view-bound presenter that opens an item given its string id and int type.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface ItemOpenPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void openItem(String itemId, int itemType);
}
