package com.teltano.loochadroid.college.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

/**
 * Votes for one record of an activity. Parameters: the record id, then the user id of the record's
 * owner. The outcome is shown as a toast.
 */
public class UserVoteTask extends AsyncTask<String, Void, Integer> {
    private final String activityId;
    private final boolean isUpdate;
    private final Context context;
    /** The record's vote count that the server answered. */
    protected String voteCount;

    /**
     * With isUpdate the server's new vote count is stored for the record.
     */
    public UserVoteTask(String activityId, boolean isUpdate, Context context) {
        this.activityId = activityId;
        this.isUpdate = isUpdate;
        this.context = context.getApplicationContext();
    }

    /**
     * Result codes: 0 on success, the server status code, -1 on ConnectException, -2 otherwise.
     */
    @Override
    protected Integer doInBackground(String... params) {
        try {
            voteCount = CompeteUserProcessor.getInstance().fetchActivityRecord(context, activityId, params[0], "0", isUpdate);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof HttpRequestStatusException) {
                return Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
            } else if (e instanceof ConnectException) {
                return -1;
            }
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == 67) {
            ToastHelper.showToast(context, R.string.str_young_vote_no_ticket, 0);
        } else if (result == 68) {
            ToastHelper.showToast(context, R.string.str_young_vote_finish, 0);
        } else if (result == 59) {
            ToastHelper.showToast(context, R.string.str_young_vote_new_finish, 0);
        } else if (result == 467) {
            ToastHelper.showToast(context, R.string.str_activity_vote_repeat, 0);
        } else if (result == -1) {
            ToastHelper.showToast(context, com.teltano.loochadroid.R.string.network_error_failed, 0);
        } else if (result == 0) {
            ToastHelper.showToast(context, R.string.str_young_vote_success, 0);
        } else if (result == 4) {
            ToastHelper.showToast(context, R.string.str_young_vote_not_found, 0);
        } else if (result == 466) {
            ToastHelper.showTextToast(context, context.getString(R.string.str_young_vote_real_name_error), 0);
        } else {
            ToastHelper.showToast(context, R.string.str_young_vote_failed, 0);
        }
    }

    /**
     * Cancels the vote if it has not finished; a cancelled task shows no toast.
     */
    public void cancelTask() {
        if (getStatus() != Status.FINISHED) {
            cancel(true);
        }
    }
}
