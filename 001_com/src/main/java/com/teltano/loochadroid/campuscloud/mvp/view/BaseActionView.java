/*
 * Declares a minimal view contract whose only added call closes the view.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IView;

public interface BaseActionView extends IView {
	void finishView();
}
