/*
 * Extends IViewDataLoading with one method that receives a MyGiftInfo object.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.MyGiftInfo;
import com.teltano.mvp.view.IViewDataLoading;

public interface GiftView extends IViewDataLoading {

	public void showGiftInfo(MyGiftInfo cacheGift);
}
