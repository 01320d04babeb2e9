/*
 * Loading-capable view for an activity's detail screen, taking a single ActivityJudgeInfo and the
 * ActivityReviewInfos set through separate calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.mvp.view.IViewDataLoading;

public interface ActivityDetailView extends IViewDataLoading {

    void showJudgeInfo(ActivityJudgeInfo judgeInfo);

    void showReviewInfos(ActivityReviewInfos infos);
}
