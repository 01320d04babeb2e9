/*
 * Declares a view-bound presenter that sets a whole int status, or turns one flag on or off
 * through the add argument.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.ViewBoundPresenter;
import com.teltano.mvp.view.IView;

public interface StatusPresenter<V extends IView> extends ViewBoundPresenter<V> {
    void setStatus(int status);
    void setStatusFlag(int flag, boolean add);
}
