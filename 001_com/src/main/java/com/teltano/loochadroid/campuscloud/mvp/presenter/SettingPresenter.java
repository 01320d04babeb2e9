/*
 * Data-loading presenter contract that receives an int mode, a keyword, a visibility flag and an
 * int position.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.DataLoadingPresenter;
import com.teltano.mvp.view.IView;

public interface SettingPresenter<V extends IView> extends DataLoadingPresenter<V> {
    public void setMode(int mode);
    public void setKeyword(String keyword);
	void setVisible(boolean visible);
	void setPosition(int position);
}
