/*
 * Extends IView with one method that takes a CacheGroup list and a clearList flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface GroupResultView extends IView{

	public void showGroupList(List<CacheGroup> cacheGroupList,boolean clearList);
}
