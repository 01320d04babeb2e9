/*
 * Presenter bound to a HomeFeedView that refreshes, selects an item by position, opens a live room
 * from a VideoRoomElement, shows an advert from its info and a URL string, and searches by
 * nickname.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.campuscloud.mvp.view.HomeFeedView;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.view.IView;

public interface TelecomPwdPresenter<V extends IView> extends BasePresenter<HomeFeedView> {
	public void refresh();

	public void selectItem(int position);

	public void openLiveRoom(VideoRoomElement element);

	public void showAdvert(TelecomPwdAdvertInfo info, String url);

	public void search(String nick);

}
