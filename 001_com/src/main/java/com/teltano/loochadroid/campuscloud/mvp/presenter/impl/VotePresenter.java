/*
 * Lists the visitors of an activity and lets the user vote for them. initUIData reads the
 * activity, title, tag, group and voting flag from the intent, sets the title, prepares the
 * adapter and starts a count loader whose integer result arrives in onIntegerLoaded. Pages of
 * visitors come from doNetDataLoadingTask and are passed to the view in onNetDataLoadFinished.
 * voteForActivity shows a progress dialog and runs VoteRequestLoader, whose result
 * showVoteResultMessage turns into a toast after destroying the loader and closing the dialog.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntegerLoadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoteContract;
import com.teltano.loochadroid.campuscloud.mvp.view.VoteView;
import com.teltano.loochadroid.campuscloud.task.ActivityCountLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class VotePresenter extends ListDataPresenter<VoteView> implements IntegerLoadPresenter<VoteView>, VoteContract<VoteView> {
    /**
     * Read from "support_vote" and passed to the adapter; false when the extra is absent.
     */
    boolean supportVote = false;
    String activitiesInfo;
    String title;
    String tag;
    String groupId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            activitiesInfo = intent.getStringExtra("_activities_info");
            title = intent.getStringExtra("title");
            tag = intent.getStringExtra("tag");
            groupId = intent.getStringExtra("group_Id");
            supportVote = intent.getBooleanExtra("support_vote", false);
        }
        // A null or empty title falls back to a fixed string resource.
        if (!TextUtils.isEmpty(title)) {
            getView().setTitle(title);
        } else {
            getView().setTitle(getContext().getString(R.string.young_has_favor));
        }
        getView().initAdapter(activitiesInfo, supportVote);
        Bundle args = new Bundle();
        args.putString("_activity_id", activitiesInfo);
        // The count loader reports back through onIntegerLoaded; restartLoader starts a new load
        // even when one already exists under this id.
        restartLoader(R.id.id_vote_info, args, new ActivityCountLoader(getContext(), this));
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The tag "activity_normal_apply" selects the date-based listing, which also takes
        // groupId; any other or null tag lists by activity only, and both use the current page
        // index.
        if("activity_normal_apply".equals(tag)){
            return ProcessorFactory.getProcessor(VisitorService.class).listVisitorsByDate(getPageIndex(), groupId, activitiesInfo);
    }else{
            return ProcessorFactory.getProcessor(VisitorService.class).listVisitors(getPageIndex(), activitiesInfo);
        }
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> object) {
        super.onNetDataLoadFinished(object);
        // Only status "0" results reach the view; the first page "0" is passed with false and
        // every later page with true.
        if (object != null && TextUtils.equals(object.getStatusCode(), "0")) {
            List data = (List) object.getEntity();
            if (TextUtils.equals(getPageIndex(), "0")) {
                getView().appendVisitors(data, false);
            } else {
                getView().appendVisitors(data, true);
            }
        }
    }

    @Override
    public void voteForActivity(String activityId, String visitorId) {
        // The dialog stays up until showVoteResultMessage dismisses it when the vote request
        // finishes.
        showInteractingProgressDialog(R.string.str_young_vote);
        Bundle args = new Bundle();
        args.putString("_activity_id", activityId);
        args.putString("vote_id", visitorId);
        restartLoader(R.id.id_vote_user, args, new VoteRequestLoader(getContext(), this));
    }

    @Override
    public void onIntegerLoaded(Loader<EntityWrapper<Integer>> loader, EntityWrapper<Integer> data) {
        // The loader is destroyed before the result is checked; a positive count, say 3, fills the
        // reminder string with "3", zero shows the no-ticket message, and negative counts or
        // failed results show nothing.
        destroyLoader(loader.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
            Integer tmp = data.getEntity();
            if (tmp > 0) {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.rest_ticket_count_remind, String.valueOf(tmp)), Toast.LENGTH_SHORT, 1);
            } else if (tmp == 0) {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.str_young_vote_no_ticket), Toast.LENGTH_SHORT, 1);
            }
        }
    }

    /**
     * Sends the vote with the activity and visitor ids from its bundle and hands the String-typed
     * result back to the presenter.
     */
    private static class VoteRequestLoader extends HTTPDataLoader {
        public VoteRequestLoader(Context context, VotePresenter votePresenter) {
            super(context, votePresenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return requestVote();
        }

        public String requestVote() throws ConnectException, HttpException, HttpRequestStatusException {
            String activityId = getBundleArgs().getString("_activity_id");
            String voteId = getBundleArgs().getString("vote_id");
            return ProcessorFactory.getProcessor(VisitorService.class).getVisitorSummary(activityId, voteId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // The raw loader and wrapper are cast to their String-typed forms before reaching
            // showVoteResultMessage.
            super.onLoadFinished(loader, wrapper);
            ((VotePresenter) getPresenter()).showVoteResultMessage((Loader<EntityWrapper<String>>) (Object) loader, (EntityWrapper<String>) wrapper);
        }
    }

    private void showVoteResultMessage(Loader<EntityWrapper<String>> loader, EntityWrapper<String> result) {
        // Destroys the loader and closes the dialog whatever the result; a null result then shows
        // no toast.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();

        if (result != null) {
            // Order matters: status codes 67, 68 and 59 are checked before an HTTP code of -1, so
            // they win even with that HTTP code. Then 0 means success, 4, 466 and 467 have their
            // own messages, and any other code shows the generic failure message, all through the
            // application instance.
            if (TextUtils.equals(result.getStatusCode(), String.valueOf(67))) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_young_vote_no_ticket), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(result.getStatusCode(), String.valueOf(68))) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_young_vote_finish), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(result.getStatusCode(), String.valueOf(59))) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_young_vote_new_finish), Toast.LENGTH_SHORT);
            } else if (result.getHttpCode() == -1) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.network_error_failed), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_young_vote_success), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(result.getStatusCode(), String.valueOf(4))) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_young_vote_not_found), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(result.getStatusCode(), String.valueOf(466))) {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_young_vote_real_name_error), Toast.LENGTH_SHORT);
            } else if (TextUtils.equals(result.getStatusCode(), String.valueOf(467))) {
                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.str_activity_vote_repeat, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showTextToast(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.str_young_vote_failed), Toast.LENGTH_SHORT);
            }
        }
    }

}
