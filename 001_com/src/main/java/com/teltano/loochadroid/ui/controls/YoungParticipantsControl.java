/*
 * Lists a vote's contestants in a pull-to-refresh list backed by a content-provider query, and
 * runs the voting flow for them. setVoteTarget supplies the match and session ids that
 * resetSelectionArgs appends to the query. setJustForList decides whether the adapter hides vote
 * counts, so both setters must be called before the list loads. A vote request from the adapter
 * opens one shared VoteDialog. When the dialog is dismissed with a non-blank result,
 * VoteSubmitTask sends the vote in the background, and on success VoteInfoTask fetches the
 * remaining ticket count; both tasks report back through toasts.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterYoungParticipants;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.dialog.VoteDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;

public class YoungParticipantsControl extends AbstractControlPullToRefresh implements DialogInterface.OnDismissListener,
		AdapterYoungParticipants.VoteListener {
	private AdapterYoungParticipants adapter;
	private VoteDialog voteDialog;
	private YoungParticipantsControl.VoteInfoTask voteInfoTask;
	/**
	 * Read only when getLoadContentAdapter creates the adapter, so changing it later has no effect
	 * on an adapter that already exists.
	 */
	private boolean justForList = false;
	String targetId = "";
	private String sessionId = "";

	public YoungParticipantsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YoungParticipantsControl(Context context) {
		super(context);
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.theme_dimen_page_margin);
		getListView().setPadding(padding, padding, padding, 0);
	}

	public void setVoteTarget(String sessionId, String matchId) {
		this.sessionId = sessionId;
		this.targetId = matchId;
	}

	@Override
	public CursorSelectAdapter getLoadContentAdapter() {
		adapter = new AdapterYoungParticipants(getContext());
		adapter.setHideVotes(justForList);
		adapter.setVoteListener(this);
		return adapter;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3451;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.participantsUpdateUri;
	}

	@Override
	protected int getEmptyString() {
		return com.teltano.loochadroid.college.R.string.empty;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3450;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.participantsQueryUri;
	}

	@Override
	public void resetSelectionArgs() {
		// The parent resets the argument list first, then the two ids are appended with targetId
		// before sessionId, and the query receives them in that order. Both are empty strings
		// until setVoteTarget runs.
		super.resetSelectionArgs();
		selectionArgs.add(targetId);
		selectionArgs.add(sessionId);
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
	}

	@Override
	public void onVote(String id, String name, String icon, int ticketCount, String sex) {
		VoteDialog voteDialog = prepareVoteDialog(id, name, icon, ticketCount, sex);
		voteDialog.show();
	}

	void getVoteInfo() {
		// Cancels an earlier lookup that is still running, so only the newest count is shown. A
		// finished task is simply replaced.
		if (voteInfoTask != null && voteInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			voteInfoTask.cancel(true);
		}
		voteInfoTask = new YoungParticipantsControl.VoteInfoTask();
		voteInfoTask.execute();
	}

	class VoteInfoTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			return queryTicketCount(params);
		}

		@Override
		protected void onPostExecute(Integer count) {
			showTicketCount(count);
		}

		/**
		 * Any failure returns -1, which showTicketCount treats the same as 0. For example, 3 shows
		 * the rest_ticket_count text filled with "3", while 0 or -1 shows the plain vote-success
		 * text.
		 */
		protected Integer queryTicketCount(Void... params) {
			try {
				return CompeteUserProcessor.getInstance().fetchRestVoteCount(targetId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		protected void showTicketCount(Integer count) {
			if (count > 0) {
				ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(),
						LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.rest_ticket_count, String.valueOf(count)), android.widget.Toast.LENGTH_SHORT,
						android.widget.Toast.LENGTH_LONG);
			} else {
				ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(),
						LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.str_young_vote_success), android.widget.Toast.LENGTH_SHORT, android.widget.Toast.LENGTH_LONG);
			}
		}
	}

	private VoteDialog prepareVoteDialog(String id, String name, String icon, int ticketCount, String sex) {
		// The dialog is created once and reused for every contestant, with this control registered
		// as its dismiss listener. Each call only replaces the dialog's data and refreshes its
		// views.
		if (voteDialog == null) {
			voteDialog = new VoteDialog(getContext());
			voteDialog.setOnDismissListener(this);
		}
		voteDialog.setVoteData(id, name, icon, ticketCount, sex);
		voteDialog.updateViews();
		return voteDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Runs on every dismissal. A vote is sent only when the dialog returns a non-blank result,
		// which becomes params[0] of the submit task.
		if (voteDialog != null) {
			String numer = voteDialog.getResult();
			if (!CommonTextUtils.isBlank(numer)) {
				VoteSubmitTask voteSubmitTask = new VoteSubmitTask();
				voteSubmitTask.execute(numer);
			}
		}
	}

	class VoteSubmitTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return submitVote(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showVoteResult(result);
			super.onPostExecute(result);
		}

		protected Integer submitVote(String... params) {
			// A result of 0 means the request returned without throwing. A server error becomes
			// its status code parsed as an int, a connection failure becomes -1 and any other
			// exception becomes -2. showVoteResult then picks a message from that number.
			Integer result = 0;
			try {
				CompeteUserProcessor.getInstance().fetchActivityRecord(getContext(), targetId, params[0], "0", true);
				result = 0;
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					HttpRequestStatusException sExp = (HttpRequestStatusException) e;
					result = Integer.parseInt(sExp.getStatusCode());
				} else if (e instanceof ConnectException) {
					result = -1;
				} else {
					result = -2;
				}
			}
			return result;
		}

		protected void showVoteResult(Integer result) {
			// Codes 67, 59, 68, 4 and 466 each map to their own string resource. A result of 0
			// starts getVoteInfo instead of showing a message here, and -1 shows the network
			// error. Every other value, including -2, falls through to the generic failure text.
			if (result == 67) {
				ToastHelper.showTextToastWithDuration(getContext(), getResources().getString(com.teltano.loochadroid.college.R.string.str_young_vote_no_ticket),
						android.widget.Toast.LENGTH_SHORT, android.widget.Toast.LENGTH_LONG);
			} else if(result == 59){
				ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(),
						LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.str_young_vote_new_finish), android.widget.Toast.LENGTH_SHORT,
						android.widget.Toast.LENGTH_LONG);
			}else if (result == 68) {
				ToastHelper.showTextToastWithDuration(getContext(), getResources().getString(com.teltano.loochadroid.college.R.string.str_young_vote_finish),
						android.widget.Toast.LENGTH_SHORT, android.widget.Toast.LENGTH_LONG);
			} else if (result == 0) {
				getVoteInfo();
			} else if (result == 4) {
				ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(),
						LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.str_young_vote_not_found), android.widget.Toast.LENGTH_SHORT,
						android.widget.Toast.LENGTH_LONG);
			} else if (result == 466) {
				ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(),
						LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.str_young_vote_real_name_error), android.widget.Toast.LENGTH_SHORT,
						android.widget.Toast.LENGTH_LONG);
			} else if (result == -1) {
				ToastHelper.showTextToast(getContext(), getResources().getString(R.string.network_error_failed), android.widget.Toast.LENGTH_SHORT);
			} else {
				ToastHelper.showTextToastWithDuration(getContext(), getResources().getString(com.teltano.loochadroid.college.R.string.str_young_vote_failed),
						android.widget.Toast.LENGTH_SHORT, android.widget.Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
	}

	public void setJustForList(boolean justForList) {
		this.justForList = justForList;
	}
}
