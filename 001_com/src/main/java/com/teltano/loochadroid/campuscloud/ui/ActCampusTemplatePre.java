/*
 * Works as an invisible launcher that decides whether to open ActCampusTemplateParticipant and
 * then finishes. With a _template extra it decides at once. Otherwise it fetches a template number
 * for the _activities_info string on a background task, shows a progress dialog while it waits,
 * and decides when the result arrives. Only template numbers other than 2 open the participant
 * page, which receives this activity's own intent with the target class swapped.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

@ActivityConfig(needLogin = true)
public class ActCampusTemplatePre extends ActLoochaBase {
	String activityInfo;
	private CustomProgressDialog progressDialog;
	private TemplateLoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No transition animation and a transparent blank view keep this page from drawing
		// anything while it decides.
		overridePendingTransition(0, 0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = new View(this);
		view.setBackgroundResource(R.drawable.transparent);
		setContentView(view);
		if (getIntent().hasExtra("_template")) {
			// Finishes right after the launch attempt, whether or not anything was launched.
			launchParticipant(getIntent().getIntExtra("_template", 0));
			finish();
		} else {
			activityInfo = getIntent().getStringExtra("_activities_info");
			// A blank info string finishes immediately with nothing launched.
			if (!CommonTextUtils.isBlank(activityInfo)) {
				loadTask = new TemplateLoadTask();
				loadTask.execute(2);
			} else {
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back cancels any running fetch, closes the dialog and finishes, so onPostExecute does
		// not launch anything afterwards.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		dismissProgress();
		finish();
	}

	void launchParticipant(int template) {
		Intent intent = getIntent();
		// Template 2 launches nothing. Any other value, including -1 from a failed fetch, reuses
		// the incoming intent and its extras, points it at the participant page and stores the
		// template.
		if(2 != template) {
			intent.setClass(ActCampusTemplatePre.this, ActCampusTemplateParticipant.class);
			intent.putExtra("_template", template);
			CampusActivityManager.launchIntent(ActCampusTemplatePre.this, intent);
		}
	}

	void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(0);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}

	class TemplateLoadTask extends LoochaAsyncTask<Void, Boolean, String> {

		@Override
		protected void onProgressUpdate(Boolean... shows) {
			// Any published progress only shows the dialog; the Boolean value is ignored.
			getProgressDialog().show();
		}

		@Override
		protected String doInBackground(Void... params) {
			publishProgress(true);
			String result;
			try {
				// Any exception is turned into "-1", so a null result can only come from
				// getActivityTotal returning null.
				result = TelecomProcessor.getInstance().getActivityTotal(activityInfo);
			} catch (Exception e) {
				e.printStackTrace();
				result = String.valueOf(-1);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgress();
			if (result != null) {
				// parseInt throws on a non-numeric result, so finish() is reached only for a null
				// or numeric result.
				launchParticipant(Integer.parseInt(result));
			}
			finish();
		}
	}
}
