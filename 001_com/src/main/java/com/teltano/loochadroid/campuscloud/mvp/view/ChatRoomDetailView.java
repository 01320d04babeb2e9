/*
 * Declares a data-loading view that receives a Bitmap and a CacheChatRoom through two independent
 * setters. The interface fixes no order between them.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.graphics.Bitmap;

import com.teltano.loochadroid.cachebean.CacheChatRoom;
import com.teltano.mvp.view.IViewDataLoading;

public interface ChatRoomDetailView extends IViewDataLoading{

	public void setAvatar(Bitmap bitmap);

	public void setChatRoom(CacheChatRoom cacheChatRoom);
}
