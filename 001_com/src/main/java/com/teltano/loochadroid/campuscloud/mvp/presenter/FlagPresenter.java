/*
 * Presenter for a BooleanStateView that receives enabled and visible flags, plus a mode made of a
 * primary flag and an int status.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.BooleanStateView;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface FlagPresenter<V extends BooleanStateView> extends BaseViewPresenter<V> {
    void setEnabled(boolean enabled);
    void setMode(boolean primary, int status);
    void setVisible(boolean visible);
}
