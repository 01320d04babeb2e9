/*
 * Dialog-only screen for sending vote gifts to a chat friend in a given activity. The vote
 * functions are cached in static fields keyed by activity id and loaded by LoadVoteFuncsTask on a
 * cache miss. showGiftDialog then picks a single-send or multi-send dialog by how many functions
 * exist. Dismissing either dialog sets RESULT_OK when something was sent, and finishes the screen
 * unless finishOnDismiss is false.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Toast;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ActivityVoteFunc;
import com.teltano.loochadroid.model.server.campus.ActivityVoteFuncs;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.VoteGiftMultiSendView;
import com.teltano.loochadroid.ui.controls.VoteGiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.util.List;

/**
 * gift选择对话框的包装.
 */
@ActivityConfig(needLogin = true)
public class ActCampusTemplateGiftVote extends ActLoochaBase implements DialogInterface.OnDismissListener {

	private ChatFriend chatFriend;
	private String activityId;
	/**
	 * When false, the screen goes straight to the single-send dialog with both gifts hidden, and
	 * the vote is sent at once.
	 */
	private boolean showFlowerAndKiss = true;	//是否显示送鲜花和啪啪响

	/**
	 * Public so callers can keep the screen open after a dialog is dismissed.
	 */
	public boolean finishOnDismiss = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			chatFriend = (ChatFriend) getIntent().getSerializableExtra("chat_friend");
			activityId = getIntent().getStringExtra("_activities_info");
			recordId = getIntent().getStringExtra("record_id");
			showFlowerAndKiss = getIntent().getBooleanExtra("show_flower_and_kiss", true);
		}
		// A missing friend or a blank activity id ends the screen immediately.
		if (chatFriend == null || CommonTextUtils.isBlank(activityId)) {
			finish();
		} else {
			// This branch uses the static cachedVoteFuncs as they stand, without checking or
			// loading them.
			if (!showFlowerAndKiss) {
				showSendDialog();
			} else if (!activityId.equals(cachedActivityId)) {
				new LoadVoteFuncsTask().execute(2, activityId);
			} else {
				showGiftDialog();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes every dialog this screen owns before the window goes away.
		dismissProgress();
		dismissDialogs();
		dismissExtraDialog();
		super.onDestroy();
	}

	public void showGiftDialog() {
		// No functions ends the screen. More than three, say four, uses the multi-send dialog. One
		// to three uses the single-send dialog.
		if (cachedVoteFuncs == null || cachedVoteFuncs.isEmpty()) {
			finish();
		} else if (cachedVoteFuncs.size() > 3) {
			showMultiSendDialog();
		} else {
			showSendDialog();
		}
	}

	private String recordId;
	private CustomProgressDialog progressDialog;
	private CustomDialog giftDialog;
	private VoteGiftSendView sendView;
	private CustomDialog multiSendDialog;
	private VoteGiftMultiSendView multiSendView;

	private CustomDialog extraDialog;
	/**
	 * The view and dialog are created once and reused. Their data is rebound on every call.
	 */
	private void showSendDialog() {
		if (sendView == null) {
			sendView = new VoteGiftSendView(this);
		}
		if (giftDialog == null) {
			giftDialog = new CustomDialog.Builder(this).setCustomView(sendView)
					.setDescriptionColor(getResources().getColor(R.color.dialog_money_color)).build();
			giftDialog.setOnDismissListener(this);
			sendView.setCustomDialogRef(giftDialog);
			giftDialog.setPageName("P_22_17");
		}
		sendView.setActivityId(activityId);
		sendView.bindVoteFuncs(cachedVoteFuncs, chatFriend);
		sendView.setRecordId(recordId);
		if (!showFlowerAndKiss) {
			sendView.setGiftVisibility(false, false);
		}
		// Any failure to show the dialog is printed and ignored. The send below still runs.
		try {
			giftDialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The vote record is sent automatically only in the hidden-gift mode.
		if (!showFlowerAndKiss) {
			sendView.sendVoteRecord();
		}
	}

	private void showMultiSendDialog() {
		if (multiSendView == null) {
			multiSendView = new VoteGiftMultiSendView(this);
		}
		if (multiSendDialog == null) {
			multiSendDialog = new CustomDialog.Builder(this).setCustomView(multiSendView)
					.setDescriptionColor(getResources().getColor(R.color.dialog_money_color)).build();
			multiSendDialog.setOnDismissListener(this);
			multiSendView.setCustomDialogRef(multiSendDialog);
			multiSendDialog.setPageName("P_22_17");
		}
		multiSendView.setActivityId(activityId);
		multiSendView.setChatFriend(chatFriend);
		multiSendView.setRecordId(recordId);
		multiSendView.setGiftsInfo(cachedVoteFuncs);
		try {
			multiSendDialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Gifts are sent automatically only when the flower and kiss options are hidden.
		if (!showFlowerAndKiss) {
			multiSendView.sendGifts();
		}
	}

	/**
	 * Both dialogs share this listener. Either view reporting a send marks the result as OK.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (sendView != null && sendView.isVoteSent()) {
			setResult(Activity.RESULT_OK);
		}
		if (multiSendView != null && multiSendView.isMultiSend()) {
			setResult(Activity.RESULT_OK);
		}
		if(finishOnDismiss){
			finish();
		}
	}

	/**
	 * Static state shared by every instance. cachedActivityId is set on the worker thread and
	 * cachedVoteFuncs on the UI thread in handleResult. resetCache clears both fields.
	 */
	static String cachedActivityId;
	static List<ActivityVoteFunc> cachedVoteFuncs;
	public static void resetCache() {
		cachedActivityId = null;
		cachedVoteFuncs = null;
	}

	class LoadVoteFuncsTask extends LoochaAsyncTask<String, Integer, Pair<String, ActivityVoteFuncs>> {
		/**
		 * Returns "0" with the data on success. On failure it returns the HTTP status code for
		 * HttpRequestStatusException, or "-2" for any other exception.
		 */
		protected Pair<String, ActivityVoteFuncs> loadVoteFuncs(String... params) {
			Pair<String, ActivityVoteFuncs> result;
			try {
				ActivityVoteFuncs activityVoteFuncs = ProcessorFactory.getProcessor(CommodityProcessor.class).getVoteFuncs(params[0]);
				// The id is cached only after getVoteFuncs returns without throwing.
				cachedActivityId = params[0];
				result = new Pair<String, ActivityVoteFuncs>("0", activityVoteFuncs);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					result = new Pair<String, ActivityVoteFuncs>(((HttpRequestStatusException) e).getStatusCode(), null);
				} else {
					result = new Pair<String, ActivityVoteFuncs>("-2", null);
				}
			}
			return result;
		}

		protected void handleResult(Pair<String, ActivityVoteFuncs> result) {
			dismissProgress();
			// On success the list is cached, and the dialog opens only if the screen is not
			// already finishing. The 70019 and 70018 codes show the
			// str_activity_not_in_voting_period and str_activity_not_support_vote toasts. Every
			// non-success result finishes the screen.
			if ("0".equals(result.first)) {
				cachedVoteFuncs = result.second.voteFuncs;
				if (!isFinishing())
					showGiftDialog();
			} else if ("70019".equals(result.first)) {
				ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.str_activity_not_in_voting_period, Toast.LENGTH_SHORT, 1);
				finish();
			} else if ("70018".equals(result.first)) {
				ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.str_activity_not_support_vote, Toast.LENGTH_SHORT, 1);
				finish();
			}
			else {
				finish();
			}
		}

		@Override
		protected Pair<String, ActivityVoteFuncs> doInBackground(String... params) {
			return loadVoteFuncs(params);
		}

		@Override
		protected void onPostExecute(Pair<String, ActivityVoteFuncs> result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown before the background load starts. handleResult
			// dismisses it.
			getProgressDialog().show();
			super.onPreExecute();
		}

	}

	/**
	 * Created once and reused, with style 0 and the loading label as its message.
	 */
	public CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(this);
			progressDialog.setProgressStyle(0);
			progressDialog.setMessageRes(R.string.pull_to_refresh_more_label);
		}
		return progressDialog;
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void dismissDialogs() {
		if (giftDialog != null && giftDialog.isShowing()) {
			giftDialog.dismiss();
		}
		if (multiSendDialog != null && multiSendDialog.isShowing()) {
			multiSendDialog.dismiss();
		}
	}

	private void dismissExtraDialog() {
		if (extraDialog != null && extraDialog.isShowing()) {
			extraDialog.dismiss();
		}
	}
}
