/*
 * A data-loading view that is handed one chat room's info to show.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.ChatRoomInfo;
import com.teltano.mvp.view.IViewDataLoading;

public interface ChatRoomInfoView extends IViewDataLoading {
	void showRoomInfo(ChatRoomInfo roomInfo);
}
