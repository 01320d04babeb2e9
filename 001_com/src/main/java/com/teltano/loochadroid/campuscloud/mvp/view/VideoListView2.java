/*
 * Declares a loading list screen that receives VRVideo lists along with a flag saying no more
 * remain.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface VideoListView2 extends ListLoadingView {
	void setVideos(List<VRVideo> videos, boolean noMore);
}
