/*
 * Opens the school info screen, first checking in the background whether the school can be
 * fetched. The first call for a name not in the static cache starts a SchoolInfoCheckTask, or
 * reuses one the caller passes in, and shows that task's progress dialog. When the task finishes
 * it caches the result and, only if the dialog is still showing, dismisses it and opens the
 * screen. A later call for a cached name opens the screen directly, whatever the cached value is.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.SchoolProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 学校功能入口集合
 */
public class SchoolInfoLauncher {

    /**
     * Holds at most one entry because onQueryResult clears it before putting. A query that throws
     * stores nothing, so the next call checks again.
     */
    static Map<String, Boolean> schoolExistenceCache = new HashMap<String, Boolean>();

    /**
     * Passing the running task reuses it instead of starting a second query; only its dialog is
     * shown again.
     */
    public static void openSchoolInfo(SchoolInfoCheckTask currentCheckTask, String schoolName, boolean isBack, Context context) {

        if (!schoolExistenceCache.containsKey(schoolName)) {
            SchoolInfoCheckTask schoolInfoCheckTask = null;
            if (currentCheckTask == null) {
                schoolInfoCheckTask = new SchoolInfoCheckTask(schoolName, isBack, context);
                schoolInfoCheckTask.execute(2);
            } else {
                schoolInfoCheckTask = currentCheckTask;
            }
            // The dialog is built with the context of whichever call first asks for it.
            schoolInfoCheckTask.getProgressDialog(context).show();
        } else {
            openSchoolInfo(schoolName, isBack, context);
        }
    }

    /**
     * With isBack, the screen opens without animation and receives a "back" extra set to true.
     */
    public static void openSchoolInfo(String schoolName, boolean isBack, Context context) {

        Intent intent = new Intent();
        if (isBack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("back", true);
        }
        intent.setClass(context, ActCampusSchoolInfo.class);
        CampusActivityManager.launchIntent(context, intent);

    }

    public static class SchoolInfoCheckTask extends LoochaAsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return querySchool(params);
        }

        @Override
        protected void onPostExecute(Boolean hadExistence) {
            onQueryResult(hadExistence);
        }

        /**
         * Private, so tasks are only created by openSchoolInfo; the context is held weakly.
         */
        private SchoolInfoCheckTask(String schoolName, boolean backOnExit, Context context) {
            this.schoolName = schoolName;
            this.backOnExit = backOnExit;
            this.contextRef = new WeakReference<Context>(context);
        }

        private String schoolName;
        private WeakReference<Context> contextRef;
        private boolean backOnExit;
        private CustomProgressDialog progressDialog;

        /**
         * Created once per task; later calls return the same dialog and ignore the context passed
         * in.
         */
        CustomProgressDialog getProgressDialog(Context context) {
            if (progressDialog == null) {
                progressDialog = new CustomProgressDialog(context);
                progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
            }
            return progressDialog;
        }

        /**
         * Returns false for a blank name without querying, true when the fetch returns non-null,
         * and null when it throws.
         */
        protected Boolean querySchool(Void... params) {

            Boolean result = false;
            try {
                if (!CommonTextUtils.isBlank(schoolName)) {
                    result = SchoolProcessor.getInstance().fetchSchoolInfo(schoolName) != null;
                }
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }

            return result;
        }

        /**
         * The screen opens whether the school exists or not, and even after a failed query. It
         * does not open if the user already dismissed the dialog or the context has been
         * collected.
         */
        protected void onQueryResult(Boolean hadExistence) {
            schoolExistenceCache.clear();
            if (hadExistence != null) {
                schoolExistenceCache.put(schoolName, hadExistence);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (contextRef != null && contextRef.get() != null) {
                    openSchoolInfo(schoolName, backOnExit, contextRef.get());
                }
            }
        }

    }
}
