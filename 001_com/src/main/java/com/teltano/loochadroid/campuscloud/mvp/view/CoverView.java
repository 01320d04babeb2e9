/*
 * A data-loading view that shows covers plus a flag telling whether more history can be loaded.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface CoverView extends IViewDataLoading {
	void showCovers(List<CoverInfo> covers, boolean hasMoreHistory);
}
