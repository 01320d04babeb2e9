/*
 * SpacePresenter contract over a CacheSpaceMessage subtype that adds a call to refresh the detail.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.IView;

public interface DetailPresenter<E extends CacheSpaceMessage, V extends IView> extends SpacePresenter<E, V> {
	void refreshDetail();
}
