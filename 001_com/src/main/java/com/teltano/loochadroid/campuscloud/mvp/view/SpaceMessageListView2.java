/*
 * List-loading view for SpaceMessage lists with a refresh flag, plus a setter for the current
 * activity id string.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface SpaceMessageListView2 extends ListLoadingView {

    void showSpaceMessages(List<SpaceMessage> messages, boolean isRefresh);

    void setActivityId(String activityId);
}
