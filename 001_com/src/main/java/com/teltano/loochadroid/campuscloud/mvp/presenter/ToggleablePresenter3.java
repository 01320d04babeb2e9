/*
 * Adds collapse, expand and toggle, all without arguments, to BaseViewPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface ToggleablePresenter3<V extends IView> extends BaseViewPresenter<V> {

    public void collapse();

    public void expand();

    public void toggle();
}
