package com.teltano.loochadroid.ui.controls.helper;

import android.content.Context;

import com.teltano.loochadroid.college.task.UserVoteTask;

/**
 * Votes for a contestant's record and hands the record's new vote count to a listener; the
 * outcome is shown as UserVoteTask shows it.
 */
public class VoteHelper {

    public interface VoteCountListener {
        void updateVoteCount(String activityId, String userId, String voteCount);
    }

    /** Votes for the record (a TelecomUser's activity_user_id) of the activity. */
    public static void vote(Context context, String activityId, String recordId, VoteCountListener listener) {
        new VoteTask(context, activityId, recordId, listener).execute(recordId);
    }

    static class VoteTask extends UserVoteTask {
        private final String activityId;
        private final String recordId;
        private final VoteCountListener listener;

        VoteTask(Context context, String activityId, String recordId, VoteCountListener listener) {
            super(activityId, false, context);
            this.activityId = activityId;
            this.recordId = recordId;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 0 && listener != null) {
                listener.updateVoteCount(activityId, recordId, voteCount);
            }
        }
    }
}
