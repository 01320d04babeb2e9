/*
 * Extends IViewDataLoading with one setter that receives a PhotoSimpleInfo object.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfo;
import com.teltano.mvp.view.IViewDataLoading;

public interface PhotoResultView extends IViewDataLoading {

	public void setResult(PhotoSimpleInfo simpleInfo);
}
