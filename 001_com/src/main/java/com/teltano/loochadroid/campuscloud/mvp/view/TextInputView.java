/*
 * Extends the data-loading view with one call that sets an input hint.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface TextInputView extends IViewDataLoading {
	void setInputHint(String hint);
}
