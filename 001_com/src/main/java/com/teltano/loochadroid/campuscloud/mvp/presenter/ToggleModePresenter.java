/*
 * Presenter for a SwitchableView whose one own member sets an enabled flag and an int state
 * together.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.SwitchableView;
import com.teltano.mvp.presenter.BaseViewPresenter;

public interface ToggleModePresenter<V extends SwitchableView> extends BaseViewPresenter<V> {
	void setMode(boolean enabled, int state);
}
