/*
 * Loads a campus activity by group id and optional activity id, then opens it or shows an error.
 * onCreate reads the extras and submits an ActivityInfoLoader to the normal thread pool. The
 * loader first tries the local cursor from ActivityProcessor and only if that yields nothing shows
 * a spinner and fetches over the network. Results come back to the UI thread through deliverInfo
 * and onInfoReady. onInfoReady dismisses the spinner, then starts login, opens the activity or
 * toasts an error, and finishes the page. The loader holds the page only weakly, so a page that is
 * gone just drops the result.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ThreadPools;

import java.lang.ref.WeakReference;

/**
 * 活动加载页面
 */
public class ActCampusYoungPre extends ActLoochaBase {

    private ActivityInfoLoader loadTask;
    private String groupId;
    private CustomProgressDialog progressDialog;

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero transitions keep this loading page from animating in or out.
        overridePendingTransition(0, 0);
        // The activity id defaults to "0" when only group_Id is given.
        String id = String.valueOf(0);
        if (getIntent() != null && getIntent().hasExtra("group_Id")) {
            groupId = getIntent().getStringExtra("group_Id");
            if (getIntent().hasExtra("activity_id")) {
                id = getIntent().getStringExtra("activity_id");
            }
        } else {
            // Without group_Id the main screen is launched unless the caller came from home, and
            // the page finishes; groupId stays null, so no loader is submitted below.
            if (getIntent() != null && !getIntent().getBooleanExtra("home", false)) {
                Intent intent = new Intent(this, ActNewMain.class);
                CampusActivityManager.launchIntent(this, intent);
            }
            finish();
        }
        if (!CommonTextUtils.isBlank(groupId)) {
            loadTask = new ActivityInfoLoader(this, groupId, id);
            ThreadPools.getNormalInstance().submit(loadTask);
        }
    }


    @Override
    public void onBackPressed() {
        // Pulls the loader from the pool before the spinner is dismissed and the page closed.
        if (loadTask != null) ThreadPools.getNormalInstance().remove(loadTask);
        dismissProgressDialog();
        finish();
    }

    void dismissProgressDialog() {
        // Any exception from dismissing is ignored, so closing the page does not fail here.
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

    CustomProgressDialog getProgressDialog() {
        // The spinner is created lazily, and any dismissal of it, including the one in
        // onInfoReady, also finishes the page.
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ActCampusYoungPre.this.finish();
                }
            });
        }
        return progressDialog;
    }

    static class ActivityInfoLoader implements Runnable {

        /**
         * A weak reference, so the queued task does not keep a closed page alive; every use
         * rechecks get() for null.
         */
        private WeakReference<ActCampusYoungPre> pageRef;
        private String groupId;
        private String activityId;
        /**
         * Stays -1 unless the network call throws HttpRequestStatusException, whose status code
         * string is parsed into it.
         */
        private int errorCode = -1;

        public ActivityInfoLoader(ActCampusYoungPre page, String groupId, String activityId) {
            this.pageRef = new WeakReference<>(page);
            this.groupId = groupId;
            this.activityId = activityId;
        }

        @Override
        public void run() {
            Cursor cursor = null;
            ActivityInfo info = null;
            try {
                cursor = ActivityProcessor.getInstance().queryActivityCursor(groupId, activityId);
                // A row that parses into an ActivityInfo is delivered at once and the network step
                // is skipped; the finally block still closes the cursor.
                if (cursor != null && cursor.moveToFirst()) {
                    info = ActivityProcessor.fromCursor(cursor);
                    if (info != null) {
                        deliverInfo(info);
                        return;
                    }
                }
            } finally {
                if (cursor != null) cursor.close();
            }
            ActCampusYoungPre current = pageRef.get();
            if (current != null) {
                // The spinner is shown on the UI thread, and only if the page still exists and is
                // not finishing.
                current.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActCampusYoungPre page = pageRef.get();
                        if (page != null && !page.isFinishing()) page.getProgressDialog().show();
                    }
                });
            }
            try {
                info = ActivityProcessor.getInstance().fetchActivityInfo(groupId, activityId);
            } catch (HttpRequestStatusException e) {
                errorCode = ConvertUtil.stringToInt(e.getStatusCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also called with null, so the page gets an answer and closes after a failed fetch
            // too.
            deliverInfo(info);
        }

        private void deliverInfo(final ActivityInfo info) {
            if (pageRef.get() != null)
                pageRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onInfoReady(info);
                    }
                });
        }

        protected void onInfoReady(ActivityInfo info) {
            if (pageRef.get() != null) {
                pageRef.get().dismissProgressDialog();
                Context context = LoochaApplication.getInstance().getApplicationContext();
                if (info != null) {
                    // needLogin is compared with the string "true", and a logged-out user on such
                    // an activity is sent to login instead of opening it.
                    if (TextUtils.equals(info.needLogin, String.valueOf(true)) && !LoochaCookie.isLoggedIn()) {
                        CampusActivityManager.startLoginPage(pageRef.get());
                    } else {
                        // Whether the page was opened from home is passed to openActivity, and a
                        // missing intent counts as false.
                        boolean isFromHomePage = (pageRef.get().getIntent())!=null?
                                pageRef.get().getIntent().getBooleanExtra("home",false):false;
                        ActivityProcessor.openActivity(null, pageRef.get(), info, activityId,isFromHomePage);
                    }
                } else {
                    // Status code 59 gets the no_activity message, and any other failure,
                    // including -1, gets the try-later network message.
                    if (errorCode == 59) {
                        ToastHelper.showTextToast(context, context.getString(R.string.no_activity), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showTextToast(context, context.getString(R.string.network_error_try_later), Toast.LENGTH_SHORT);
                    }
                }
                // The page finishes after each outcome, because it only routes to the real target.
                pageRef.get().finish();
            }
        }
    }
}
