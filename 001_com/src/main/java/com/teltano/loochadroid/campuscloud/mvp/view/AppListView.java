/*
 * Declares a loading list screen that receives a list of apps and can scroll to one by position.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface AppListView extends ListLoadingView {
	void setApps(List<AppInfo> apps);
    void scrollToApp(int position);
}
