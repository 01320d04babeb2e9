/*
 * Declares a data-loading view that receives AnchorInfo and can clear it. It also takes a list of
 * avatar strings, and a UserInfo paired with an Integer.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface AnchorInfoView extends IViewDataLoading{
	public void setInfo(AnchorInfo info);

	void clearInfo();

	public void setContributeInfo(List<String> avatars);

	/**
	 * The Integer is boxed, so an implementation that unboxes a null value throws
	 * NullPointerException.
	 */
	public void showUserInfo(UserInfo loverInfo, Integer follow);
}
