/*
 * Turns a scheduled job into a broadcast. onStartJob sends an intent whose action comes from the
 * extra "job_action_name" when it is non-empty, then posts message 1 to a handler. The handler
 * finishes the job without asking for a reschedule. Returning true keeps the job active until that
 * message is handled, and onStopJob drops any pending message.
 */
package com.teltano.loochadroid.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Used only in Android 5.0+
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LoochaJobService extends JobService {



    /**
     * The handler has no explicit Looper, so it uses the looper of the thread that creates the
     * service, which is where jobFinished is called.
     */
    private Handler jobHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.i("LoochaJobService", "on stop job by handler: " + ((JobParameters) msg.obj).getJobId());
            jobFinished((JobParameters) msg.obj, false);
            return true;
        }
    });


    @Override
    public boolean onStartJob(android.app.job.JobParameters jobParameters) {
        PersistableBundle extraBundle = jobParameters.getExtras();
        if (extraBundle != null) {
            String action = extraBundle.getString("job_action_name");
            if(!TextUtils.isEmpty(action)){
                sendBroadcast(new Intent(action));
            }
        }
        // The JobParameters travel in msg.obj so the handler can pass them back to jobFinished.
        jobHandler.sendMessage(Message.obtain(jobHandler, 1, jobParameters));
        return true;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters jobParameters) {
        jobHandler.removeMessages(1);
        // Returning false tells the scheduler not to retry a job that was stopped.
        return false;
    }


}
