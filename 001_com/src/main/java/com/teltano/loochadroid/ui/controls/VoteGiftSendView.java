/*
 * Builds the content of a vote dialog that lets the user cast a plain vote for a record or send
 * one of up to three gifts listed in a vote-function list. bindVoteFuncs fills the flower, kiss
 * and other rows from that list and caches ids and prices, and the click handler then starts one
 * of three nested background tasks: SendVoteTask, VoteRecordTask or SendGiftTask. Each task holds
 * the view only weakly. When a request succeeds, the task marks the view as sent, broadcasts
 * "vote_count_receiver_action" and shows a toast through the application context. The owning
 * dialog and activity are dismissed or finished as these tasks start and end.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ActivityVoteFunc;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class VoteGiftSendView extends LinearLayout implements View.OnClickListener {

	private ChatFriend chatFriend;
	private String recordId;
	private String activityId;
	private View topTenVoteView;
	private View flowerView;
	private View kissView;
	View otherGiftView;
	private View flowerInfo;
	private View kissInfo;
	View otherGiftInfo;
	private View flowerInfoLine;
	private View kissInfoLine;
	View otherGiftInfoLine;
	private TextView flowerDesc;
	private TextView kissDesc;
	TextView otherGiftDesc;
	private TextView flowerPrice;
	private TextView kissPrice;
	TextView otherPrice;
	/**
	 * Reordered copy of the bound data. Index 0 feeds the flower row, 1 the kiss row and 2 the
	 * other row, and the other-row click reads index 2 directly.
	 */
	List<ActivityVoteFunc> voteFuncs;
	SimpleLoadableImageView flowerIcon;
	SimpleLoadableImageView kissIcon;
	SimpleLoadableImageView otherIcon;
	TextView flowerName;
	TextView kissName;
	TextView otherName;

	/**
	 * Cached from voteFuncs entries 0 and 1 by bindVoteFuncs, so sendFlowerGift and sendKissGift
	 * need not index the list again. They stay null until a bind supplies those entries.
	 */
	private String flowerId, kissId;
	private String flowerFuncName, kissFuncName;
	private String flowerCredit, kissCredit;
	private int flowerTicketCount, kissTicketCount;

	/**
	 * Both references are weak, so this view does not keep the fragment or dialog alive. Readers
	 * must allow for get() returning null.
	 */
	private WeakReference<Fragment> fragmentRef;
	private WeakReference<CustomDialog> customDialogRef;

	/**
	 * A single task is shared by the flower and kiss buttons, so only one gift request runs at a
	 * time across both.
	 */
	private SendGiftTask sendGiftTask;

	/**
	 * Set to true by the nested tasks' result handlers after a successful request. Nested static
	 * classes can write it directly because it is package-private within the same outer class.
	 */
	boolean voteSent = false;

	public VoteGiftSendView(Context context) {
		super(context);
		initViews(context);
	}

	public void setCustomDialogRef(CustomDialog customDialog) {
		this.customDialogRef = new WeakReference<CustomDialog>(customDialog);
	}

	/**
	 * Inflates the layout into this LinearLayout itself (attachToRoot true), then caches each
	 * row's container, info block, divider, texts and icon. Only the four clickable containers get
	 * this view as their click listener.
	 */
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
		setPadding(padding, padding, padding, padding);
		LayoutInflater.from(context).inflate(R.layout.layout_campus_vote_gift_send, this, true);
		topTenVoteView = findViewById(R.id.id_top_ten_vote);
		topTenVoteView.setOnClickListener(this);
		flowerView = findViewById(R.id.id_top_ten_vote_flower);
		flowerDesc = (TextView) findViewById(R.id.id_top_ten_vote_flower_desc);
		flowerInfo = findViewById(R.id.id_top_ten_vote_flower_info);
		flowerInfoLine = findViewById(R.id.id_top_ten_vote_flower_info_line);
		flowerView.setOnClickListener(this);
		kissView = findViewById(R.id.id_top_ten_vote_kiss);
		kissDesc = (TextView) findViewById(R.id.id_top_ten_vote_kiss_desc);
		kissInfo = findViewById(R.id.id_top_ten_vote_kiss_info);
		kissInfoLine = findViewById(R.id.id_top_ten_vote_kiss_info_line);
		kissView.setOnClickListener(this);
		otherGiftView = findViewById(R.id.id_top_ten_vote_other);
		otherGiftDesc = (TextView) findViewById(R.id.id_top_ten_vote_other_desc);
		otherGiftInfo = findViewById(R.id.id_top_ten_vote_other_info);
		otherGiftInfoLine = findViewById(R.id.id_top_ten_vote_other_info_line);
		otherGiftView.setOnClickListener(this);
		flowerPrice = (TextView) findViewById(R.id.id_top_ten_vote_flower_price);
		kissPrice = (TextView) findViewById(R.id.id_top_ten_vote_kiss_price);
		otherPrice = (TextView) findViewById(R.id.id_top_ten_vote_other_price);
		flowerIcon = (SimpleLoadableImageView) findViewById(R.id.id_top_ten_vote_flower_icon);
		kissIcon = (SimpleLoadableImageView) findViewById(R.id.id_top_ten_vote_kiss_icon);
		otherIcon = (SimpleLoadableImageView) findViewById(R.id.id_top_ten_vote_other_icon);
		flowerName = (TextView) findViewById(R.id.id_top_ten_vote_flower_name);
		kissName = (TextView) findViewById(R.id.id_top_ten_vote_kiss_name);
		otherName = (TextView) findViewById(R.id.id_top_ten_vote_other_name);
	}

	/**
	 * Each branch first sets the hosting activity's finishOnDismiss flag, when the context is that
	 * activity. The vote, flower and kiss paths set it to true. The other-gift path sets it to
	 * false and shows a progress dialog, because VoteRecordTask later dismisses the progress and
	 * finishes the activity itself.
	 */
	@Override
	public void onClick(View v) {
		ActCampusTemplateGiftVote activity = null;
		if (getContext() instanceof ActCampusTemplateGiftVote) {
			activity = (ActCampusTemplateGiftVote) getContext();
		}
		if (v.getId() == R.id.id_top_ten_vote) {
			if (activity != null) {
				activity.finishOnDismiss = true;
			}
			sendVoteRecord();
		} else if (v.getId() == R.id.id_top_ten_vote_flower) {
			if (activity != null) {
				activity.finishOnDismiss = true;
			}
			sendFlowerGift();
		} else if (v.getId() == R.id.id_top_ten_vote_kiss) {
			if (activity != null) {
				activity.finishOnDismiss = true;
			}
			sendKissGift();
		} else if (v.getId() == R.id.id_top_ten_vote_other) {
			if (activity != null) {
				activity.getProgressDialog().show();
				activity.finishOnDismiss = false;
			}
			// The function id comes from voteFuncs.get(2). bindVoteFuncs shows this row only when
			// the list has a third entry.
			new VoteRecordTask(this, activityId, recordId).execute(2, new String[]{String.valueOf(voteFuncs.get(2).id)});
			// The dialog closes right after the task starts, without waiting for the result.
			// Results are therefore reported through application-context toasts and broadcasts
			// rather than this view.
			dismissDialog();
		}
	}

	/**
	 * Rebuilds voteFuncs in place and sets row visibility to match how many entries survive.
	 * Entries that are null, or whose type is neither 1 nor 2, are dropped. The chatFriend
	 * argument is stored even when null, unlike setChatFriend.
	 */
	public void bindVoteFuncs(List<ActivityVoteFunc> datas, ChatFriend chatFriend) {
		this.chatFriend = chatFriend;
		if (voteFuncs != null) {
			voteFuncs.clear();
		} else {
			voteFuncs = new ArrayList<ActivityVoteFunc>();
		}
		// Worked example: input [A(1), B(2), C(1), D(2)] processed from the end gives [D], then
		// [C, D], then [C, D, B], then [A, C, D, B]. Type 1 entries keep their order, while type 2
		// entries come out reversed.
		if (datas != null) {
			// type 1 entries are moved to the front, type 2 entries to the back
			for (int i = datas.size() - 1; i >= 0; i--) {
				ActivityVoteFunc data = datas.get(i);
				if (data == null) {
					continue;
				}
				if (data.type == 1) {
					voteFuncs.add(0, data);
				} else if (data.type == 2) {
					voteFuncs.add(data);
				}
			}
		}
		// With one entry only the flower row shows, with two the kiss row is added, and with three
		// or more the other row is added too. Entries beyond index 2 are never displayed.
		int size = voteFuncs.size();
		if (size > 0) {
			ActivityVoteFunc flower = voteFuncs.get(0);
			flowerIcon.load(flower.icon);
			flowerName.setText(flower.name);
			flowerDesc.setText(getContext().getString(R.string.price_point, flower.credit));
			flowerPrice.setText(getContext().getString(R.string.ticket_count, flower.praiseCount));
			flowerId = String.valueOf(flower.id);
			flowerFuncName = flower.name;
			flowerCredit = flower.credit;
			flowerTicketCount = flower.praiseCount;
			flowerView.setVisibility(View.VISIBLE);
			flowerInfo.setVisibility(View.VISIBLE);
			flowerInfoLine.setVisibility(View.VISIBLE);
			if (size > 1) {
				ActivityVoteFunc kiss = voteFuncs.get(1);
				kissIcon.load(kiss.icon);
				kissName.setText(kiss.name);
				kissDesc.setText(getContext().getString(R.string.price_point, kiss.credit));
				kissPrice.setText(getContext().getString(R.string.ticket_count, kiss.praiseCount));
				kissId = String.valueOf(kiss.id);
				kissFuncName = kiss.name;
				kissCredit = kiss.credit;
				kissTicketCount = kiss.praiseCount;
				kissView.setVisibility(View.VISIBLE);
				kissInfo.setVisibility(View.VISIBLE);
				kissInfoLine.setVisibility(View.VISIBLE);
				if (size > 2) {
					ActivityVoteFunc other = voteFuncs.get(2);
					otherIcon.load(other.icon);
					// Unlike the first two rows, the credit is shown as given, without the
					// price_point format. No id is cached for this row; the click handler reads
					// voteFuncs.get(2) instead.
					otherName.setText(other.name);
					otherGiftDesc.setText(other.credit);
					otherPrice.setText(getContext().getString(R.string.ticket_count, other.praiseCount));
					otherGiftView.setVisibility(View.VISIBLE);
					otherGiftInfo.setVisibility(View.VISIBLE);
					otherGiftInfoLine.setVisibility(View.VISIBLE);
				} else {
					otherGiftView.setVisibility(View.GONE);
					otherGiftInfo.setVisibility(View.GONE);
					otherGiftInfoLine.setVisibility(View.GONE);
				}
			} else {
				kissView.setVisibility(View.GONE);
				kissInfo.setVisibility(View.GONE);
				kissInfoLine.setVisibility(View.GONE);
				otherGiftView.setVisibility(View.GONE);
				otherGiftInfo.setVisibility(View.GONE);
				otherGiftInfoLine.setVisibility(View.GONE);
			}
		} else {
			flowerView.setVisibility(View.GONE);
			flowerInfo.setVisibility(View.GONE);
			flowerInfoLine.setVisibility(View.GONE);
			kissView.setVisibility(View.GONE);
			kissInfo.setVisibility(View.GONE);
			kissInfoLine.setVisibility(View.GONE);
			otherGiftView.setVisibility(View.GONE);
			otherGiftInfo.setVisibility(View.GONE);
			otherGiftInfoLine.setVisibility(View.GONE);
		}
	}

	public boolean isVoteSent() {
		return voteSent;
	}

	/**
	 * Without a selected friend id, the user is asked by toast to pick one. Otherwise the gift is
	 * sent only when a flower id was bound and no earlier gift task is still pending or running.
	 * Repeated taps while a send is in flight do nothing.
	 */
	private void sendFlowerGift() {
		if (chatFriend == null || CommonTextUtils.isEmpty(chatFriend.friendId)) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.send_gift_friend_select_toast), Toast.LENGTH_SHORT, 1);
		} else if (!CommonTextUtils.isEmpty(flowerId) && (sendGiftTask == null || sendGiftTask.getStatus() == AsyncTask.Status.FINISHED)) {
			// The tag argument "1" marks the first (flower) row, and "2" is used for the kiss row.
			// The ticket count is later put in the success broadcast.
			sendGiftTask = new SendGiftTask(this, chatFriend.friendId, activityId, flowerId, flowerFuncName, flowerCredit, "1", flowerTicketCount);
			// Because execute is varargs, the String[] becomes the params array itself, so
			// doInBackground's cast to String[] holds and params[0] is its single element.
			sendGiftTask.execute(new String[]{""});
			dismissDialog();
		}
	}

	private void sendKissGift() {
		if (chatFriend == null || CommonTextUtils.isEmpty(chatFriend.friendId)) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.send_gift_friend_select_toast), Toast.LENGTH_SHORT, 1);
		} else if (!CommonTextUtils.isEmpty(kissId) && (sendGiftTask == null || sendGiftTask.getStatus() == AsyncTask.Status.FINISHED)) {
			sendGiftTask = new SendGiftTask(this, chatFriend.friendId, activityId, kissId, kissFuncName, kissCredit, "2", kissTicketCount);
			sendGiftTask.execute(new String[]{""});
			dismissDialog();
		}
	}

	/**
	 * Any exception from dismissing is printed and swallowed so the click path carries on. Nothing
	 * happens if no dialog was registered or it has been collected.
	 */
	private void dismissDialog() {
		try {
			if (customDialogRef != null && customDialogRef.get() != null) {
				customDialogRef.get().dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null argument is ignored and keeps the previously bound friend, so callers cannot clear
	 * the friend through this setter.
	 */
	public void setChatFriend(ChatFriend chatFriend) {
		if (chatFriend != null) {
			this.chatFriend = chatFriend;
		}
	}

	/**
	 * Does nothing while recordId is null or empty, so setRecordId must be called before the vote
	 * button is usable.
	 */
	public void sendVoteRecord() {
		if (!CommonTextUtils.isEmpty(recordId)) {
			new SendVoteTask(this, activityId, recordId).execute(2, new String[0]);
			dismissDialog();
		}
	}

	public void setFragmentRef(Fragment fragment) {
		this.fragmentRef = new WeakReference<Fragment>(fragment);
	}

	/**
	 * Returns null if setFragmentRef was never called or the fragment has been garbage-collected.
	 */
	public Fragment getFragment() {
		return fragmentRef != null ? fragmentRef.get() : null;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * Overrides whatever bindVoteFuncs chose. The flower and kiss rows follow visible, and the
	 * other row follows customGift alone, so whichever of the two methods runs last decides
	 * visibility.
	 */
	public void setGiftVisibility(boolean visible, boolean customGift) {
		flowerView.setVisibility(visible ? VISIBLE : GONE);
		flowerInfo.setVisibility(visible ? VISIBLE : GONE);
		flowerInfoLine.setVisibility(visible ? VISIBLE : GONE);
		kissView.setVisibility(visible ? VISIBLE : GONE);
		kissInfo.setVisibility(visible ? VISIBLE : GONE);
		kissInfoLine.setVisibility(visible ? VISIBLE : GONE);
		otherGiftView.setVisibility(customGift ? VISIBLE : GONE);
		otherGiftInfo.setVisibility(customGift ? VISIBLE : GONE);
		otherGiftInfoLine.setVisibility(customGift ? VISIBLE : GONE);
	}

	/**
	 * Sends a plain vote for the record in the background and maps the outcome to a string code
	 * that showSendVoteResult turns into UI feedback.
	 */
	public static class SendVoteTask extends LoochaAsyncTask {

		/**
		 * Weak so that a dismissed dialog's view can be collected while the request is in flight.
		 * The success flag is set only if the view still exists.
		 */
		private WeakReference<View> viewRef;
		private String recordId;
		private String activityId;
		private String voteResult;

		public SendVoteTask(View view, String activityId, String recordId) {
			viewRef = new WeakReference<View>(view);
			this.recordId = recordId;
			this.activityId = activityId;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return sendVote((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			showSendVoteResult((String) o);
		}

		/**
		 * Result codes: "0" means success, "-1" a connection or HTTP failure, "-3" an
		 * AccountException and "-2" any other exception. A status exception yields the server's
		 * response text when present, or "-2" otherwise.
		 */
		protected String sendVote(String... params) {
			String result = "-1";
			try {
				voteResult = CompeteUserProcessor.getInstance().fetchActivityRecord(LoochaApplication.getInstance(), activityId, recordId, "0", false);
				result = "0";
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					HttpRequestStatusException hException = (HttpRequestStatusException) e;
					String statusCode = hException.getStatusCode();
					if (String.valueOf(75).equals(statusCode)) {

					} else if (String.valueOf(467).equals(statusCode)) {

					}
					// The server response text is passed on as the result, and showSendVoteResult
					// shows any value it does not recognise as the toast message.
					result = hException.getServerResponse() != null ? hException.getServerResponse().response : "-2";
				} else if (e instanceof AccountException) {
					result = "-3";
				} else if (e instanceof ConnectException || e instanceof HttpException) {
					result = "-1";
				} else {
					result = "-2";
				}
			}
			return result;
		}

		/**
		 * Uses the application context because the view and dialog may be gone by now. Failure
		 * toasts appear only when LoochaCookie.isToastAllowed() permits, and "-1" is always
		 * silent.
		 */
		protected void showSendVoteResult(String result) {
			Context context = LoochaApplication.getInstance();
			if ("0".equals(result)) {
				if (viewRef != null && viewRef.get() != null) {
					View view = viewRef.get();
					if (view instanceof VoteGiftSendView) {
						((VoteGiftSendView) view).voteSent = true;
					} else if (view instanceof VoteGiftMultiSendView) {
						((VoteGiftMultiSendView) view).multiSend = true;
					}
				}
				Intent intent = new Intent();
				intent.setAction("vote_count_receiver_action");
				// A plain vote always reports a count of 1, while SendGiftTask reports the gift's
				// ticket count under the same action.
				intent.putExtra("count", 1);
				context.sendBroadcast(intent);
				ToastHelper.showToastWithDuration(context, R.string.str_young_vote_success, Toast.LENGTH_SHORT, 1);
			} else if ("-1".equals(result)) {
				// network errors are not reported
			} else if ("-2".equals(result)) {
				if (LoochaCookie.isToastAllowed()) {
					ToastHelper.showToastWithDuration(context, R.string.str_young_vote_failed, Toast.LENGTH_SHORT, 1);
				}
			} else if ("-3".equals(result)) {
				if (LoochaCookie.isToastAllowed()) {
					ToastHelper.showToastWithDuration(context, com.teltano.loochadroid.R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
				}
			} else {
				if (LoochaCookie.isToastAllowed()) {
					ToastHelper.showTextToastWithDuration(context, result, Toast.LENGTH_SHORT, 1);
				}
			}
		}

	}

	/**
	 * Requests the custom (third) gift's vote through CommodityProcessor.getPricePair. The result
	 * pair is (code, payload), and showVoteResult acts on it, then always finishes the hosting
	 * activity.
	 */
	public static class VoteRecordTask extends LoochaAsyncTask {

		private WeakReference<View> viewRef;
		private String recordId;
		private String activityId;

		public VoteRecordTask(View view, String activityId, String recordId) {
			viewRef = new WeakReference<View>(view);
			this.recordId = recordId;
			this.activityId = activityId;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return requestVote((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			showVoteResult((Pair<String, String>) o);
		}

		protected Pair<String, String> requestVote(String... params) {
			// Default for connection or HTTP failures, where the code is "-1" and the payload is
			// null. Since showVoteResult ignores pairs with an empty second value, these failures
			// produce no message.
			Pair<String, String> pair = new Pair<String, String>("-1", null);
			try {
				pair = ProcessorFactory.getProcessor(CommodityProcessor.class).getPricePair(activityId, recordId, params[0]);
			} catch (ConnectException ce) {
				ce.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException he) {
				he.printStackTrace();
				// On a status error the pair carries the server's status code and its response
				// text. That text is used only when the code is "70021".
				pair = new Pair<String, String>(he.getStatusCode(), he.getServerResponse() != null ? he.getServerResponse().response : null);
			}
			return pair;
		}

		/**
		 * Progress is dismissed first whenever the view is still reachable and its context is the
		 * vote activity. The activity reference is kept so it can be finished at the end on every
		 * outcome, including failures.
		 */
		protected void showVoteResult(Pair<String, String> pair) {
			ActCampusTemplateGiftVote activity = null;
			View view = null;
			if (viewRef != null && viewRef.get() != null) {
				view = viewRef.get();
				if (view != null && view.getContext() != null) {
					if (view.getContext() instanceof ActCampusTemplateGiftVote) {
						activity = (ActCampusTemplateGiftVote) view.getContext();
						if (activity != null) {
							activity.dismissProgress();
						}
					}
				}
			}
			Context context = LoochaApplication.getInstance();
			// Both handled cases need a payload. Code "0" with a payload is a success, and "70021"
			// uses the payload as a URL.
			if (!TextUtils.isEmpty(pair.second)) {
				if (TextUtils.equals(pair.first, "0")) {
					if (view != null) {
						if (view instanceof VoteGiftSendView) {
							((VoteGiftSendView) view).voteSent = true;
						} else if (view instanceof VoteGiftMultiSendView) {
							((VoteGiftMultiSendView) view).multiSend = true;
						}
					}
					Intent intent = new Intent();
					intent.setAction("vote_count_receiver_action");
					// Unlike the other tasks, which send an int "count", this broadcast carries
					// the payload string under "sum".
					intent.putExtra("sum", pair.second);
					context.sendBroadcast(intent);
					ToastHelper.showToastWithDuration(context, R.string.str_young_vote_success, Toast.LENGTH_SHORT, 1);
				} else if (TextUtils.equals(pair.first, "70021")) {
					// the server answered with a page to open instead
					Intent intent = new Intent(context, ActWebView.class);
					// NEW_TASK is needed because the intent is launched from the application
					// context, not from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("intent_url", pair.second);
					CampusActivityManager.launchIntent(context, intent);
				}
			}
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * Sends one gift through CommodityProcessor.publishCommodity and shows a toast for the status
	 * code it gets back. Unlike the two vote tasks, it extends the framework AsyncTask directly.
	 */
	public static class SendGiftTask extends AsyncTask {

		private WeakReference<View> viewRef;
		private String activityId;
		private String recordId;
		private String itemId;
		private String itemName;
		private String credit;
		private String tag;
		private int count;

		/**
		 * Arguments are stored in the order given. In publishCommodity, itemId goes first,
		 * activityId second, params[0] third, then credit, recordId and tag.
		 */
		public SendGiftTask(View view, String activityId, String recordId, String itemId, String itemName, String credit, String tag, int count) {
			viewRef = new WeakReference<View>(view);
			this.activityId = activityId;
			this.recordId = recordId;
			this.itemId = itemId;
			this.itemName = itemName;
			this.credit = credit;
			this.tag = tag;
			this.count = count;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			return sendGift((String[]) objects);
		}

		@Override
		protected void onPostExecute(Object o) {
			showSendGiftResult((String) o);
		}

		protected String sendGift(String... params) {
			// Stays "-1" for connection and HTTP failures. On a status error it becomes the server
			// status code, and on success it becomes "0".
			String result = "-1";
			try {
				ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity(itemId, activityId, params[0], credit, recordId, tag);
				result = "0";
			} catch (ConnectException ce) {
				ce.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (HttpRequestStatusException he) {
				he.printStackTrace();
				result = he.getStatusCode();
			}
			return result;
		}

		/**
		 * Each known status code selects a specific toast, for example "96" shows
		 * credit_not_enough and "254" shows buy_gift_not_exsit. Codes "992", "993" and "994" are
		 * silent, and anything else shows the generic failure toast.
		 */
		protected void showSendGiftResult(String result) {
			Context context = LoochaApplication.getInstance();
			if (String.valueOf("-1").equals(result)) {
				ToastHelper.showTextToast(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
			} else if (String.valueOf(96).equals(result)) {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.credit_not_enough), Toast.LENGTH_SHORT, 1);
			} else if (String.valueOf(254).equals(result)) {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.buy_gift_not_exsit), Toast.LENGTH_SHORT, 1);
			} else if (String.valueOf(259).equals(result)) {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.buy_gift_exceed_limit), Toast.LENGTH_SHORT, 1);
			} else if (String.valueOf(68).equals(result)) {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.top_ten_vote_gift_finish), Toast.LENGTH_SHORT, 1);
			} else if (String.valueOf(666).equals(result)) {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.top_ten_vote_gift_limit), Toast.LENGTH_SHORT, 1);
			} else if ("0".equals(result)) {
				if (viewRef != null && viewRef.get() != null) {
					View view = viewRef.get();
					if (view instanceof VoteGiftSendView) {
						((VoteGiftSendView) view).voteSent = true;
					} else if (view instanceof VoteGiftMultiSendView) {
						((VoteGiftMultiSendView) view).multiSend = true;
					}
				}
				Intent intent = new Intent();
				intent.setAction("vote_count_receiver_action");
				// The broadcast carries the ticket count cached from the bound vote function (for
				// example 5 when that entry's praiseCount is 5) plus the gift's name under "tag".
				intent.putExtra("count", count);
				intent.putExtra("tag", itemName);
				context.sendBroadcast(intent);
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_gift_success_toast), Toast.LENGTH_SHORT, 1);
			} else if (String.valueOf(74).equals(result)) {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_gift_up_to_limit), Toast.LENGTH_SHORT, 1);
			} else if (String.valueOf(75).equals(result)) {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_vote_up_to_limit_today), Toast.LENGTH_SHORT, 1);
			} else if (String.valueOf(994).equals(result) || String.valueOf(993).equals(result)
					|| String.valueOf(992).equals(result)) {
				// these codes are not reported
			} else {
				ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_gift_fail_toast), Toast.LENGTH_SHORT, 1);
			}
		}
	}
}
