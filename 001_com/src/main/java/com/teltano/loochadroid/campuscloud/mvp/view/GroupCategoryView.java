/*
 * Extends ListLoadingView with three CacheGroup list setters, for hot, own and nearby groups. It
 * also has a refresh state setter that takes two independent booleans.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface GroupCategoryView extends ListLoadingView {
	
	public  void setRefreshState(boolean isRefreshing,boolean isLoadingMore);

	void setHotGroups(List<CacheGroup> cacheGroups);

	public void setMyGroups(List<CacheGroup> cacheGroups);

	public void setNearByGroups(List<CacheGroup> cacheGroups);
}
