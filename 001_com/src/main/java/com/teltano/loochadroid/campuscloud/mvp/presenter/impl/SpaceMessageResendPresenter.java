/*
 * Finds the current user's space messages stored with status 1 and space type 0. If any exist it
 * shows a dialog; with none it finishes the activity. reloadData starts SpaceMessageLoader, which
 * queries the content provider in the background and passes the list to onSpaceMessagesLoaded from
 * onLoadFinished. Server switch bit 64 chooses between a notice-only dialog and a resend dialog
 * that runs the resend command once for each message. Dismissing the dialog in any way finishes
 * the activity.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LoadingPresenter;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public  class SpaceMessageResendPresenter extends BasePresenter2<IViewDataLoading> implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, LoadingPresenter {

	/**
	 * Switch state the current dialog was built for, so the dialog is rebuilt when the switch
	 * changes.
	 */
	boolean resendEnabled = false;
	CustomDialog resendDialog;

	@Override
	public void initUIData() {
		super.initUIData();
	}

	@Override
	public void reloadData() {
		// Runs the loader with no arguments; the query needs none.
		restartLoader(R.id.id_query_space_message, null, new SpaceMessageLoader(getContext(), this));
	}

	void onSpaceMessagesLoaded(Loader<List<CacheSpaceMessage>> loader, List<CacheSpaceMessage> list) {
		// The loader always returns a list, possibly empty, so the isEmpty check does not meet
		// null.
		destroyLoader(loader.getId());
		if (!list.isEmpty()) {
			showResendDialog(list);
		} else {
			getContext().finish();
		}
	}

	private void showResendDialog(List<CacheSpaceMessage> list) {
		// Skips the call while a dialog is already showing, so repeated loads never stack dialogs.
		if (resendDialog == null || !resendDialog.isShowing()) {
			// server switch bit 64 set: only a notice, no resend offered
			final boolean enabled = (ServerSetting.getServerSetting().switchValue & 64) > 0;
			if (enabled) {
				// The dialog is rebuilt on first use or when the switch changed; for example,
				// false before and true now gives the notice-only dialog.
				if (enabled != resendEnabled || resendDialog == null) {
					resendDialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.space_message_upload_fail_resend_tip)
							.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// OK only dismisses, and onDismiss then finishes the activity.
									resendDialog.dismiss();
								}
							}).build();
				}
			} else {
				if (enabled != resendEnabled || resendDialog == null) {
					// OK goes to this presenter's onClick; cancel has no listener and simply
					// dismisses.
					resendDialog = new CustomDialog.Builder(getContext()).setTextContentRes(R.string.space_message_upload_fail_resend)
							.setPositiveButtonRes(R.string.ok, this).setNegativeButtonRes(R.string.cancel, null).build();
				}
			}
			// The dismiss listener and the tag are set on every show, so a reused dialog carries
			// the latest list.
			resendEnabled = enabled;
			resendDialog.setCanceledOnTouchOutside(false);
			resendDialog.setOnDismissListener(this);
			resendDialog.setTag(list);
			resendDialog.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (resendDialog != null) {
			List<CacheSpaceMessage> list = (List<CacheSpaceMessage>) resendDialog.getTag();
			if (list != null) {
				CommandManager commandManager = CommandManager.getInstance(getContext());
				for (CacheSpaceMessage message : list) {
					Intent intent = new Intent();
					intent.putExtra("cache_element", message);
					commandManager.execute(R.string.menu_space_message_resend, intent, getContext(), null);
					dialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Finishes on every dismissal, whether from OK, cancel or a command.
		getContext().finish();
	}

	static class SpaceMessageLoader extends PresenterDataLoader<List<CacheSpaceMessage>, IPresenter> {

		public SpaceMessageLoader(Context context, SpaceMessageResendPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public List<CacheSpaceMessage> loadInBackground() {
			return queryPendingMessages();
		}

		public List<CacheSpaceMessage> queryPendingMessages() {
			List<CacheSpaceMessage> list = new ArrayList<CacheSpaceMessage>();
			// The selection takes status "1", space type "0" and the logged-in user as publisher;
			// a null cursor gives an empty list.
			Cursor cursor = LoochaApplication.getInstance().getContentResolver().query(ProviderUris.spaceMessageUri, null, "_status=? AND _space_type=? AND _publisher_id=?",
					new String[] { String.valueOf(1), String.valueOf(0), LoochaCookie.getLoochaUserId() }, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
					// Each row is copied into a new message before the cursor moves on.
					cacheSpaceMessage.fromCursor(cursor);
					list.add(cacheSpaceMessage);
				}
				cursor.close();
			}
			return list;
		}

		public void deliverMessages(Loader<List<CacheSpaceMessage>> loader, List<CacheSpaceMessage> list) {
			// When the presenter is gone, the list is dropped.
			if (getPresenter() != null) {
				((SpaceMessageResendPresenter) getPresenter()).onSpaceMessagesLoaded(loader, list);
			}
		}

		@Override
		public void onLoadFinished(Loader<List<CacheSpaceMessage>> loader, List<CacheSpaceMessage> list) {
			deliverMessages(loader, list);
		}
	}
}
