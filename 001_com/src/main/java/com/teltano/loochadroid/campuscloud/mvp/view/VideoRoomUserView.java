/*
 * Extends ListLoadingView with a VideoRoomUser list setter that carries a reload flag. It also has
 * a status setter that pairs a string anchor id with an int.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.live.model.server.VideoRoomUser;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface VideoRoomUserView extends ListLoadingView {
	public void showVideoRoomUsers(List<VideoRoomUser> videoRoomUsers,boolean isReload);

	void setRoomStatus(String anchorId, int status);

}
