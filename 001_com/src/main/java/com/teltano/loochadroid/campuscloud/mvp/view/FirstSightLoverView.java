/*
 * Declares a data-loading view that receives FirstSightLover lists with a refresh flag and an int
 * lover type. It also takes VideoRoomElement lists to append, with a recommend flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface FirstSightLoverView extends IViewDataLoading {
	public void showLovers(List<FirstSightLover> lovers,boolean isRefresh);

	void setLoverType(int loverType);

	void appendLiveRooms(List<VideoRoomElement> cards,boolean recommend);

}
