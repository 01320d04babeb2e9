/*
 * Shows one judge's details and review summary, opens a page listing that judge's comments, and
 * sends a judge request whose success raises the gift count shown on screen. initUIData reads the
 * activity and judge ids from the launching intent and starts two loads. Each static loader runs
 * its request through HTTPDataLoader and hands the result to a presenter callback, which destroys
 * that loader and updates the view. The judgeInfo and reviewInfos fields are filled by those
 * callbacks and read later by setPageIndex and onSendGiftFinished, so both of those methods allow
 * the fields to still be null.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyComment;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntPagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityDetailView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfos;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class JudgeDetailPresenter extends BasePresenter2<ActivityDetailView> implements IntPagePresenter<ActivityDetailView> {
    /**
     * Both ids are copied from the launching intent in initUIData and reused for every later
     * request and for the comment page extras. They stay null if the intent lacks them.
     */
    private String activityId;
    private String judgeId;

    /**
     * Holds the last non-null judge info. onSendGiftFinished changes its giftCount in place and
     * redraws it.
     */
    private ActivityJudgeInfo judgeInfo;
    private ActivityReviewInfos reviewInfos;

    /**
     * Both loads get the same bundle but use separate loader ids, so neither replaces the other.
     * They may finish in either order, and each callback touches only its own field and view
     * method.
     */
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            activityId = intent.getStringExtra("activity_id");
            judgeId = intent.getStringExtra("judge_id");
        }
        Bundle bundle = new Bundle();
        bundle.putString("activity_id", activityId);
        bundle.putString("judge_id", judgeId);
        restartLoader(R.id.load_data, bundle, new JudgeInfoLoader(getContext(), this));
        restartLoader(R.id.id_data_loading, bundle, new ReviewInfoLoader(getContext(), this));
    }

    /**
     * Handles two page actions by view id. id_all opens the comment page with the current ids and
     * the cached review data. id_send shows a blocking progress dialog and starts the request
     * loader. Other ids are ignored.
     */
    @Override
    public void setPageIndex(int page) {
        switch (page) {
            case R.id.id_all:
                Intent intent = new Intent(getContext(), ActTemplateMyComment.class);
                intent.putExtra("activity_id", activityId);
                intent.putExtra("judge_id", judgeId);
                // reviewInfos is null until the review load finishes, so a tap before then passes
                // a null extra.
                intent.putExtra("review_info", reviewInfos);
                // judgeInfo is only assigned after a non-null judge info load; until then the page
                // keeps its own title.
                if (judgeInfo != null) {
                    intent.putExtra("title", getContext().getString(R.string.whose_comment, judgeInfo.name));
                }
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            case R.id.id_send:
                // The dialog is dismissed only in onSendGiftFinished, so it stays up for the whole
                // request.
                showInteractingProgressDialog("", true);
                Bundle bundle = new Bundle();
                bundle.putString("judge_id", judgeId);
                // Only the judge id is passed, because the loader reads nothing else from the
                // bundle.
                restartLoader(R.id.load_data, bundle, new SendGiftLoader(getContext(), this));
                break;
        }
    }

    /**
     * Runs the judge request for the id in its bundle. It returns no entity, so the presenter
     * decides the outcome only from the wrapper's HTTP and status codes.
     */
    static class SendGiftLoader extends HTTPDataLoader {
        public SendGiftLoader(Context context, JudgeDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendGift();
        }

        /**
         * The untyped callback casts the result and forwards it to the EntityWrapper overload
         * below, so the presenter hook is reached from one place.
         */
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        /**
         * Calls cancelJudge on the ActivityJudgePresenter processor with the bundle's judge id and
         * always returns null. Exceptions from that call propagate to HTTPDataLoader.
         */
        public Void sendGift() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String judgeId = bundle.getString("judge_id");
            ProcessorFactory.getProcessor(ActivityJudgePresenter.class).cancelJudge(judgeId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wapper) {
            super.onLoadFinished(loader, wapper);
            // When getPresenter returns null, the result is handled only by the base class and no
            // presenter callback runs.
            if (getPresenter() != null) {
                ((JudgeDetailPresenter) getPresenter()).onSendGiftFinished(loader, wapper);
            }
        }
    }

    /**
     * Destroys the finished loader, closes the dialog, then maps the status code to a toast.
     * Nothing is shown for a non-200 HTTP code. On status 0 with cached judge info, the count is
     * raised locally rather than reloaded: a giftCount of "4" becomes 5, is stored back as "5",
     * and showJudgeInfo redraws it.
     */
    void onSendGiftFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if (wrapper.getHttpCode() == 200) {
            int statusCode = ConvertUtil.stringToInt(wrapper.getStatusCode());
            switch (statusCode) {
                case 0:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.send_flowers_success, Toast.LENGTH_SHORT, 1);
                    if (judgeInfo != null) {
                        int giftCount = ConvertUtil.stringToInt(judgeInfo.giftCount) + 1;
                        judgeInfo.giftCount = String.valueOf(giftCount);
                        getView().showJudgeInfo(judgeInfo);
                    }
                    break;
                case 3506:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.not_enroll_judege, Toast.LENGTH_SHORT, 1);
                    break;
                case 3507:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.judge_info_checking, Toast.LENGTH_SHORT, 1);
                    break;
                case 3509:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.judge_info_refused, Toast.LENGTH_SHORT, 1);
                    break;
                case 3517:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.judge_qualification_delete, Toast.LENGTH_SHORT, 1);
                    break;
                case 3520:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.more_than_today_limit, Toast.LENGTH_SHORT, 1);
                    break;
                // Any status code not listed above falls through to this generic failure toast.
                default:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.toast_send_friend_request_fail, Toast.LENGTH_SHORT, 1);
                    break;
            }
        }
    }

    /**
     * Fetches the review summary for the bundle's judge id, passing "0" as the second argument to
     * fetchReviewInfos.
     */
    static class ReviewInfoLoader extends HTTPDataLoader {
        public ReviewInfoLoader(Context context, JudgeDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadReviewInfos();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        public ActivityReviewInfos loadReviewInfos() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String judgeQfId = bundle.getString("judge_id");
            return ProcessorFactory.getProcessor(ActivityJudgePresenter.class).fetchReviewInfos(judgeQfId, "0");
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null) {
                ((JudgeDetailPresenter) getPresenter()).onReviewInfosLoaded(loader, (EntityWrapper<ActivityReviewInfos>) entityWrapper);
            }
        }
    }

    /**
     * Stores the entity as it is, even when null, and passes it to the view. This is the value
     * that setPageIndex later forwards to the comment page.
     */
    void onReviewInfosLoaded(Loader<EntityWrapper<ActivityReviewInfos>> loader, EntityWrapper<ActivityReviewInfos> wrapper) {
        destroyLoader(loader.getId());
        reviewInfos = wrapper.getEntity();
        getView().showReviewInfos(reviewInfos);
    }

    /**
     * Fetches judge info using both the judge id and the activity id from the bundle.
     */
    static class JudgeInfoLoader extends HTTPDataLoader {
        public JudgeInfoLoader(Context context, JudgeDetailPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadJudgeInfo();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        public ActivityJudgeInfo loadJudgeInfo() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String activityId = bundle.getString("activity_id");
            String judgeId = bundle.getString("judge_id");
            return ProcessorFactory.getProcessor(ActivityJudgePresenter.class).fetchJudgeInfo(judgeId, activityId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            super.onLoadFinished(loader, entityWrapper);
            if (getPresenter() != null) {
                ((JudgeDetailPresenter) getPresenter()).onJudgeInfoLoaded(loader, (EntityWrapper<ActivityJudgeInfo>) entityWrapper);
            }
        }
    }

    /**
     * A null entity leaves the page with nothing to show, so it shows an error toast and finishes
     * the activity. Otherwise the new info replaces the cache and is drawn.
     */
    void onJudgeInfoLoaded(Loader<EntityWrapper<ActivityJudgeInfo>> loader, EntityWrapper<ActivityJudgeInfo> wrapper) {
        destroyLoader(loader.getId());
        ActivityJudgeInfo activityJudgeInfo = wrapper.getEntity();
        if (activityJudgeInfo != null) {
            judgeInfo = activityJudgeInfo;
            getView().showJudgeInfo(judgeInfo);
        } else {
            ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.get_judge_error, Toast.LENGTH_SHORT, 1);
            getContext().finish();
        }
    }
}
