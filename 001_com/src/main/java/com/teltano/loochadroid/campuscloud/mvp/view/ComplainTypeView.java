/*
 * A data-loading view that lists complaint types and is told whether a submitted complaint
 * succeeded or failed.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface ComplainTypeView extends IViewDataLoading {
	void showComplainTypes(List<ComplainType> complainTypes);

	void onComplainSubmitted();

	void onComplainFailed();
}
