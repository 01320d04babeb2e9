/*
 * Lists the judge comments of one activity and singer, page by page, and opens a detail screen
 * when a comment is tapped. initUIData reads both ids from the host's launch intent.
 * doNetDataLoadingTask sends them with the current page index to fetchJudgeComments, and
 * onNetDataLoadFinished hands the returned list to the RawListView. A tap compares the comment's
 * author with the logged-in user to choose between two screens.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgePersonalDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectFlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RawListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComment;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComments;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

/**
 * 活动评审评论列表PRESENTER
 */
public class ActivityJudgeCommentListPresenter extends ListDataPresenter<RawListView> implements ObjectFlagPresenter<RawListView> {
    private String activityId;
    private String singerId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent mIntent = getContext().getIntent();
        // Without an intent both ids stay null and are passed on as null to the fetch and to the
        // detail screens.
        if (mIntent != null) {
            activityId = mIntent.getStringExtra("activity_id");
            singerId = mIntent.getStringExtra("singer_id");
        }
    }

    @Override
    public void dispatchEvent(int type, Object data) {
        switch (type){
            case R.id.id_item_body:
                ActivityJudgeComment comment = (ActivityJudgeComment)data;
                // The user's own comment opens the personal comment screen with a new, empty
                // ActivityReviewInfos extra. Anyone else's comment opens the judge detail screen.
                // Both screens get the comment id as judge_id.
                if(LoochaCookie.getLoochaUserId().equals(comment.userId)){
                    //我的评审
                    Intent intent = new Intent(getContext(), ActTemplateMyComment.class);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("judge_id", comment.getId());
                    intent.putExtra("review_info", new ActivityReviewInfos());
                    CampusActivityManager.launchIntent(getContext(), intent);
                }else{
                    //高手评审
                    Intent intent = new Intent(getContext(), ActTemplateJudgePersonalDetail.class);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("judge_id", comment.getId());
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
                break;
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(ActivityJudgePresenter.class).fetchJudgeComments(singerId, activityId, getPageIndex());
    }


    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        ActivityJudgeComments comments = (ActivityJudgeComments) data.getEntity();
        // A null entity leaves the view untouched.
        if (comments != null) {
            List<ActivityJudgeComment> list = comments.getList();
            // onNetDataLoadFinished treats page index "0" as the first page. There an empty list
            // also shows the no-data view, and showCursor still receives that empty list with
            // false. Later pages pass true instead.
            if ("0".equals(getPageIndex())) {
                if (list.isEmpty()) {
                    getView().showNoData(null);
                }
                getView().showCursor(list, false);
            } else {
                getView().showCursor(list, true);
            }
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setActive(boolean active) {
    }
}
