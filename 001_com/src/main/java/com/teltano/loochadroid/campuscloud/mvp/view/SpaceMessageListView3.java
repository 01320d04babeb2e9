/*
 * Declares a view fed a List of CacheSpaceMessage that can set one message and mark a message read
 * or unread by durl.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface SpaceMessageListView3 extends CursorView<List<CacheSpaceMessage>> {
	void setMessage(CacheSpaceMessage message);
	void setMessageRead(String durl, boolean isRead);
}
