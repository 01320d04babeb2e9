/*
 * A data-loading view that is handed one space message to display.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.IViewDataLoading;

public interface SpaceMessageView extends IViewDataLoading {
	void showSpaceMessage(CacheSpaceMessage message);
}
