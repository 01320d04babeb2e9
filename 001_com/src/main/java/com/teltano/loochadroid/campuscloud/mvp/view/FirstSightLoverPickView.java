/*
 * Declares a data-loading view with a detail loading flag. Its startLoverDetail method is handed
 * an Intent, a FirstSightLover and an int request code.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.content.Intent;

import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.mvp.view.IViewDataLoading;

public interface FirstSightLoverPickView extends IViewDataLoading {

	public void startLoverDetail(Intent intent, FirstSightLover lover, int requestCodeLoverDetail);

	public void setDetailLoading(boolean loading);
}
