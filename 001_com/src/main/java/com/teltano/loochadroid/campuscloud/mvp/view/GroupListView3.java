/*
 * Declares a loading list screen that receives CacheGroup lists, with a flag saying whether the
 * data is a reload.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface GroupListView3 extends ListLoadingView {
	void setGroups(List<CacheGroup> groups, boolean reload);
}
