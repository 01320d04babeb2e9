/*
 * Data-loading presenter contract for a TextInputView, where setInputs passes two hint strings in
 * order.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.TextInputView;
import com.teltano.mvp.presenter.DataLoadingPresenter;

public interface DualInputPresenter<V extends TextInputView> extends DataLoadingPresenter<V> {
	void setInputs(String inputHint1,String inputHint2);
}
