/*
 * A data-loading view for one space item of type E, shown with a re-sort flag, plus a separate
 * loading flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.mvp.view.IViewDataLoading;

public interface SpaceBaseView<E extends CacheSpaceBase> extends IViewDataLoading {
	void showSpaceBase(E cellListItem, boolean needResort);

	void setSpaceLoading(boolean isLoading);
}
