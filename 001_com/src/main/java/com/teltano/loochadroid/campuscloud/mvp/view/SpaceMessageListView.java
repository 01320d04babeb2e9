/*
 * A list-loading view that shows space messages, either replacing or adding to the current ones,
 * and can show more.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface SpaceMessageListView extends ListLoadingView {
	void showSpaceMessages(List<CacheSpaceMessage> messages, boolean replace);

	void showMoreMessages();
}
