/*
 * Presenter for a user's space page. initUIData picks the student from one of three intent extras
 * or falls back to the saved self profile, then derives userId and whether the page belongs to the
 * logged-in user. The local list is a cursor over the space-list URI filtered by _owner and sorted
 * newest first, while the network task checks space access page by page. refresh starts a credit
 * flow: CreditQueryLoader fetches an amount, showCreditDialog asks for confirmation,
 * CreditReceiveLoader claims it and onCreditReceived reports the outcome. Lifecycle hooks pause,
 * resume and stop video playback and keep the notify URI registered until onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.CampusCloudDelegate;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentView;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class ProfilePresenter extends BasePresenter3<StudentView> implements
		LoaderPresenter<StudentView>, RefreshablePresenter<StudentView> {

	/**
	 * Set in initUIData and used as the cursor selection argument, the access-check key and the
	 * saved-state value; null before initUIData runs.
	 */
	private String userId;
	private boolean isSelf = false;
	/**
	 * Starts as the stored self profile, so with no matching extra the page shows the logged-in
	 * user.
	 */
	CacheStudent student = CampusSettings.getSelfProfile();

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if (intent != null) {
			// Extras are checked in this order and only the first present one is used; a chat
			// friend or a raw userId gives a CacheStudent holding just the id.
			if (intent.hasExtra("cache_student")) {
				student = (CacheStudent) intent.getSerializableExtra("cache_student");
			} else if (intent.hasExtra("chat_friend")) {
				ChatFriend chatFriend = (ChatFriend) intent.getSerializableExtra("chat_friend");
				student = new CacheStudent();
				student.user_id = chatFriend.friendId;
			} else if (intent.hasExtra("userId")){
				student = new CacheStudent();
				student.user_id = intent.getStringExtra("userId");
			}
		}
		// The page finishes when no student is available, such as no extra and no saved self
		// profile.
		if (student == null) {
			getContext().finish();
			return;
		}
		// An empty id falls back to the logged-in user's id, which then makes isSelf true.
		if (TextUtils.isEmpty(student.user_id)) {
			student.user_id = LoochaCookie.getLoochaUserId();
		}

		userId = student.user_id;
		isSelf = LoochaCookie.getLoochaUserId().equals(userId);

		getView().setStudent(student);

		// Registers the list URI for SpaceMessageProcessor notifications; onDestroy removes it, so
		// the two calls stay paired.
		SpaceMessageProcessor.addNotifyUri(ContentUris2.spaceListQueryUri);

        /* 如果是自己的刷新用户积分 */
		if (isSelf){
			ActionCreditProcessor.getInstance().refresh();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// After the superclass handles the new intent, both the network data and the local cursor
		// are reloaded.
		super.onNewIntent(intent);
		refreshData();
		restartCursorLoaderCallback();
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		// userId is saved under "userId" only once it has been set.
		if (userId != null) {
			outBundle.putString("userId", userId);
		}
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return ContentUris2.spaceListQueryUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// Together with the selection args and sort order, this selects rows whose _owner equals
		// userId, newest _create_time first.
		return "_owner = ? ";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return new String[] { userId };
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_create_time DESC";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().showCursor(cursor, false);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return ProcessorFactory.getProcessor(SpaceInfoService.class).checkSpaceAccess(userId, getPageIndex());
	}

	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> value) {
		// Status "61" shows the footer; the empty view appears only when the entity is Boolean
		// true and the status is not "61". Example: true with "0" shows empty and hides the
		// footer, while true with "61" shows only the footer.
		super.onNetDataLoadFinished(value);
		if (value.getEntity() instanceof Boolean
				&& (Boolean) value.getEntity()
				&& !TextUtils.equals(String.valueOf(61), value.getStatusCode())) {
			getView().showEmpty();
		}
		getView().setShowFooter(String.valueOf(61).equals(value.getStatusCode()));
	}

	@Override
	public void loadMore() {
		// Instead of loading another page, opens the text-only rich editor aimed at userId.
		PublishDialog.openRichEditorOnlyText(getContext(), userId, String.valueOf(0), String.valueOf(0), false, null, true, true);
	}

	@Override
	public void refresh() {
		// The progress dialog shown here is dismissed by showCreditDialog when CreditQueryLoader
		// finishes.
		showInteractingProgressDialog(R.string.str_process_now);
		restartLoader(R.id.id_query, null, new CreditQueryLoader(getContext(), this));
	}

	@Override
	public void requestData(String message_id, boolean isFavor,Class<? extends EntityProcessor> processorClass) {
		// Bundles the message id, the favor flag under "topic_type" and, when given, the processor
		// class for MessageProcessLoader.
		Bundle args = new Bundle();
		args.putString("message_id", message_id);
		args.putBoolean("topic_type", isFavor);
		if (processorClass != null)
			args.putSerializable("processor_class", processorClass);
		restartLoader(R.id.id_praise_message, args, new MessageProcessLoader(getContext(), this));
	}

	@Override
	public void onLoadFinished2(Loader loader, EntityWrapper data) {
		destroyLoader(loader.getId());
		if(data!=null){
			if(TextUtils.equals(data.getStatusCode(), String.valueOf(64))){
			}
		}
	}

	/**
	 * Dismisses the progress dialog and destroys the loader whatever the value; a null amount
	 * shows no dialog. The amount is kept in creditAmount because the confirm listener runs later
	 * and reads it there to pass as "credit".
	 */
	void showCreditDialog(final Loader<Long> loader, Long value) {
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
		if (value != null) {
			creditAmount = value;
			String mCreditStr = getContext().getString(R.string.receive_all_credit, creditAmount);
			new CustomDialog.Builder(getContext())
					.setTextContent(mCreditStr).setNegativeButtonRes(R.string.string_campus_cancel, null).setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Confirming reopens the progress dialog, which onCreditReceived
							// dismisses.
							showInteractingProgressDialog(R.string.str_process_now);
							Bundle args = new Bundle();
							args.putLong("credit", creditAmount);
							restartLoader(R.id.id_receive, args, new CreditReceiveLoader(getContext(), ProfilePresenter.this));
						}
					}).build().show();
		}
	}

	/**
	 * Gets either a UserCredit or a status string from CreditReceiveLoader. A UserCredit with
	 * non-blank now_credit shows the credit addition; "-1", "98" and "256" each map to their own
	 * toast, and any other value, null included, shows the generic failure toast.
	 */
	void onCreditReceived(Loader<Object> loader, Object value) {
		dismissInteractingProgressDialog();
		destroyLoader(loader.getId());
		if (value != null && value instanceof UserCredit && !CommonTextUtils.isBlank(((UserCredit) value).now_credit)) {
			CampusCloudDelegate.showCreditAddition(getContext(), ((UserCredit) value).now_credit, ((UserCredit) value).commos);
		} else if ("-1".equals(value)) {
			ToastHelper.showTextToast(LoochaApplication.getInstance(),
					LoochaApplication.getInstance().getString(R.string.network_error_try_later), 0);
		} else if (String.valueOf(98).equals(value)) {
			ToastHelper.showTextToast(LoochaApplication.getInstance(),
					LoochaApplication.getInstance().getString(R.string.wait_sync_credit), 0);
		} else if (String.valueOf(256).equals(value)) {
			ToastHelper.showTextToast(LoochaApplication.getInstance(),
					LoochaApplication.getInstance().getString(R.string.receive_credit_no), 0);
		} else {
			ToastHelper.showTextToast(LoochaApplication.getInstance(),
					LoochaApplication.getInstance().getString(R.string.receive_credit_from_message_fail), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Video work resumes after the superclass; onPause pauses it before the superclass runs,
		// the reverse order.
		MicroVideoManager.getInstance().resume();
		VideoDecoder.getInstance().resumeAllTasks();
	}

	@Override
	public void onPause() {
		MicroVideoManager.getInstance().pause();
		VideoDecoder.getInstance().pauseAllTasks();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes the notify URI registered in initUIData and stops the micro video manager before
		// the superclass teardown.
		SpaceMessageProcessor.removeNotifyUri(ContentUris2.spaceListQueryUri);
		MicroVideoManager.getInstance().stop();
		super.onDestroy();
	}

	/**
	 * Static nested loader that reaches the presenter only through getPresenter and skips delivery
	 * when that is null; it loads getDecreaseCreditMax("1500") and passes the result to
	 * showCreditDialog.
	 */
	static class CreditQueryLoader extends PresenterDataLoader {

		public CreditQueryLoader(Context context, ProfilePresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return loadCredit();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCredit(loader, (Long) data);
		}

		public Long loadCredit() {
			return ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1500));
		}

		public void deliverCredit(Loader<Long> loader, Long value) {
			if (getPresenter() != null)
				((ProfilePresenter) getPresenter()).showCreditDialog(loader, value);
		}
	}

	/**
	 * Holds the amount between showCreditDialog and the confirm click.
	 */
	long creditAmount;

	static class CreditReceiveLoader extends PresenterDataLoader<Object, ProfilePresenter> {
		public CreditReceiveLoader(Context context, ProfilePresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			// Reads "credit" from the loader arguments, which Bundle gives as 0 when absent, and
			// claims it through SpaceInfoService. Failures become a string: a connect error or any
			// other exception gives "", and a status error gives its status code, where "98" also
			// refreshes the credit processor.
			Bundle args = getBundleArgs();
			Object result = null;
			try {
				long credit = args.getLong("credit");
				result = ProcessorFactory.getProcessor(SpaceInfoService.class).getUserCredit(null, String.valueOf(credit));
			} catch (Exception e) {
				if (e instanceof ConnectException) {
					result = "";
				} else if (e instanceof HttpRequestStatusException) {
					result = ((HttpRequestStatusException) e).getStatusCode();
					if (String.valueOf(98).equals(result)) {
						ActionCreditProcessor.getInstance().refresh();
					}
				} else {
					e.printStackTrace();
					result = "";
				}
			}
			return result;
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			if (getPresenter() != null)
				getPresenter().onCreditReceived(loader, data);
		}
	}
}
