/*
 * A data-loading view for one friend, with setters for name, count, remark and visibility, and a
 * query for whether it is in friend mode.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.Friend;
import com.teltano.mvp.view.IViewDataLoading;

public interface FriendView extends IViewDataLoading {
	void showFriend(Friend friend);

	void setFriendName(String name);

	void setFriendCount(int count);

	void setFriendRemark(String remark);

	void setFriendVisible(boolean visible);

	boolean isFriendMode();

}
