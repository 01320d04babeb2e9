/*
 * Shows the judgements posted for one campus activity as a paged list and opens a detail screen
 * when a row is tapped. initUIData reads the activity id from the launching intent. The list base
 * class then calls doNetDataLoadingTask to fetch the judgements for that id and passes the reply
 * to onNetDataLoadFinished, which fills or extends the view. handleEvent puts the same id into the
 * detail intent, so it relies on initUIData having run first.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgePersonalDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ObjectEventPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityJudgeListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class ActivityJudgePresenter extends ListDataPresenter<ActivityJudgeListView> implements ObjectEventPresenter<ActivityJudgeListView> {
    /**
     * Stays null if the screen has no launching intent; in that case null is passed to the fetch
     * and to the detail intents.
     */
    private String activityId;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent!= null){
            activityId = intent.getStringExtra("activity_id");
        }
    }

    @Override
    public void handleEvent(int id, Object event) {
        switch (id){
            // The event must be an ActivityJudgeInfo for this id or the cast fails. A judgement
            // whose author matches the logged-in user opens the own-comment screen, and any other
            // judgement opens the author's detail screen. Both intents carry the activity id and
            // the judgement id.
            case R.id.id_item_body:
                ActivityJudgeInfo judgeInfo = (ActivityJudgeInfo) event;
                if (judgeInfo.userId.equals(LoochaCookie.getLoochaUserId())){
                    Intent intent = new Intent(getContext(), ActTemplateMyComment.class);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("judge_id",judgeInfo.getId());
                    // The own-comment screen receives a new, empty review object under
                    // review_info; no fields are copied into it from judgeInfo.
                    ActivityReviewInfos activityReviewInfos = new ActivityReviewInfos();
                    intent.putExtra("review_info",activityReviewInfos);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }else {
                    Intent intent = new Intent(getContext(), ActTemplateJudgePersonalDetail.class);
                    intent.putExtra("activity_id",activityId);
                    intent.putExtra("judge_id",judgeInfo.getId());
                    CampusActivityManager.launchIntent(getContext(),intent);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The service type is named in full because it has the same simple name as this presenter.
        return ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter.class).fetchJudgeInfoList(activityId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        List judgeList = (List) wrapper.getEntity();
        if (judgeList!= null){
            // Page index "0" is the first page. Its rows replace the list (append false), and an
            // empty result also shows the no-judge text. Rows from later pages are appended
            // (append true).
            if ("0".equals(getPageIndex())){
                if (judgeList.isEmpty()){
                    getView().showNoData(getContext().getString(R.string.the_area_no_judge));
                }
                getView().showCursor(judgeList, false);
            }else {
                getView().showCursor(judgeList, true);
            }
        }else {
            // A null entity shows the no-judge text only on the first page; on later pages the
            // view is left as it is.
            if ("0".equals(getPageIndex())){
                getView().showNoData(getContext().getString(R.string.the_area_no_judge));
            }
        }
    }
}
