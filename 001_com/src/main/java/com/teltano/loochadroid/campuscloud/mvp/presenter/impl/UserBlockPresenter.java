/*
 * Drives a private chat screen whose pages depend on friendship and blocking, and lets the user
 * block or unblock the chat partner. initUIData and onResult choose the page from an Intent extra
 * or from mutual-friend status. A content observer on the friend URI moves the screen to page 0
 * when a mutual friendship appears. Each onResume restarts a loader that reads the partner's block
 * state into the blocked field and the view. clearItems uses that field to choose a block or
 * unblock request, whose loader calls BlockListProcessor.setBlocked and reports to
 * onBlockFinished, which re-reads the state and shows a toast.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.BaseCloseDialog;
import com.teltano.loochadroid.campuscloud.appui.dialog.PairLimitDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivityPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PrivateMessageView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;

public class UserBlockPresenter extends PrivateChatPresenter<PrivateMessageView> implements BaseCloseDialog.Callback,
		ActivityPresenter<FragmentActivity, PrivateMessageView> {

	/**
	 * The last known block state of the partner, set by onBlockStatusLoaded and onBlockFinished.
	 * It decides which request clearItems sends and is passed to setCommentEnabled.
	 */
	private boolean blocked;

	@Override
	public void initUIData() {
		super.initUIData();
		// Lets onContentChange move the screen to page 0 when the user becomes a mutual friend.
		this.registerContentObserver(ProviderUris.friendUri);
		Intent intent = this.getContext().getIntent();
		// An explicit "message_type" extra wins. Otherwise a mutual friend opens page 0 and
		// anyone else page 2.
		if (intent != null && intent.hasExtra("message_type")) {
			// The default of 0 is never used, since hasExtra was checked first.
			this.selectPage(intent.getIntExtra("message_type", 0));
		} else {
			if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(this.friendUserId)) {
				this.selectPage(0);
			} else {
				this.selectPage(2);
			}
		}
	}

	@Override
	public void selectPage(int position) {
		super.selectPage(position);
		// When getCount() is 2 after the switch and BlockListProcessor reports "0" as blocked, a
		// PairLimitDialog opens with this presenter as its callback.
		if (this.getCount() == 2) {
			if (ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked("0")) {
				new PairLimitDialog(this.getContext(), this, null).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty partner id skips the check, leaving blocked at its previous value, which is
		// false at the start.
		if (!TextUtils.isEmpty(this.friendUserId)) {
			Bundle data = new Bundle();
			data.putString("userId", this.friendUserId);
			this.restartLoader(R.id.id_check_block, data, new BlockStatusLoader(this.getContext(), this));
		}
	}

	/**
	 * Not an HTTP loader: loadInBackground returns the processor's Boolean directly, and
	 * onLoadFinished casts it back.
	 */
	static class BlockStatusLoader extends PresenterDataLoader {

		public BlockStatusLoader(Context context, UserBlockPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return queryBlockState();
		}

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverBlockState(loader, (Boolean) data);
		}

		public Boolean queryBlockState() {
			Bundle data = this.getBundleArgs();
			String userId = data.getString("userId");
			return ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked(userId);
		}

		public void deliverBlockState(Loader<Boolean> loader, Boolean data) {
			if (this.getPresenter() != null) {
				((UserBlockPresenter) this.getPresenter()).onBlockStatusLoaded(loader, data);
			}
		}
	}

	void onBlockStatusLoaded(Loader<Boolean> loader, Boolean block) {
		this.destroyLoader(loader.getId());
		// Stored before the view is updated, so a later clearItems sends an unblock while this is
		// true.
		this.blocked = block;
		this.getView().setCommentEnabled(blocked);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 69 is handled here only when getCount() is 0. An fstate extra of false
		// switches to page 2, while a missing extra counts as true and keeps the page. Any other
		// request code or count goes to the base class.
		if (requestCode == 69 && this.getCount() == 0) {
			if (data != null && !data.getBooleanExtra("fstate", true)) {
				this.selectPage(2);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onContentChange(Uri uri) {
		if (uri == ProviderUris.friendUri) {
			if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(this.friendUserId)) {
				// Only moves from page 2 to page 0. Ending the friendship never moves the page back here.
				if (this.getCount() == 2) {
					this.selectPage(0);
				}
			}
		} else {
			super.onContentChange(uri);
		}
	}

	@Override
	public String getLocalDBQuerySelection() {
		// A count of 0 uses the base query. Any other count selects only the partner's rows of
		// message types 0 and 2, excluding six content types.
		if (this.getCount() == 0) {
			return super.getLocalDBQuerySelection();
		} else {
			return "_other_id=? AND _message_type IN (?, ?) AND _extra_mcontent_type NOT IN (?, ?, ?, ?, ?, ?) ";
		}
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		if (this.getCount() == 0) {
			return super.getLocalDBQuerySelectionArgs();
		} else {
			// The argument order matches the placeholders: the partner id, then the two message
			// types, then the six excluded content types, nine in all.
			return new String[] { this.friendUserId, String.valueOf(0),
					String.valueOf(2), String.valueOf(4),
					String.valueOf(5), String.valueOf(36),
					String.valueOf(37), String.valueOf(38),
					String.valueOf(39) };
		}
	}

	@Override
	public void clearItems() {
		Bundle args = new Bundle();
		args.putString("userId", friendUserId);
		// getCount() is sent as the message type.
		args.putString("message_type", String.valueOf(this.getCount()));
		int loader;
		// When blocked is true, the unblock id is sent with disabled 1; when it is false, the
		// block id is sent with disabled 0. The loader id later tells onBlockFinished which toast
		// to show.
		if (blocked) {
			loader = R.id.id_unblock;
			args.putInt("disabled", 1);
		} else {
			loader = R.id.id_block;
			args.putInt("disabled", 0);
		}
		this.showInteractingProgressDialog(R.string.str_campus_handling);
		// onBlockFinished destroys this loader when it finishes, which frees the id for the next
		// call.
		initLoader(loader, args, new BlockUpdateLoader(this.getContext(), this));
	}

	// 黑名单更新请求
	public static class BlockUpdateLoader extends HTTPDataLoader {
		/**
		 * Public and typed to ActivityPresenter, so any presenter that offers onBlockFinished can
		 * drive it.
		 */
		public BlockUpdateLoader(Context context, ActivityPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return doBlock();
		}

		public Void doBlock() throws ConnectException, HttpException, HttpRequestStatusException {
			Bundle data = this.getBundleArgs();
			String userId = data.getString("userId");
			String messageType = data.getString("message_type");
			// The disabled int is passed on unchanged as the new state.
			int result = data.getInt("disabled");
			ProcessorFactory.getProcessor(BlockListProcessor.class).setBlocked(userId, messageType, result);
			return null;
		}

		@Override
		public void onLoadFinished(Loader loader, EntityWrapper data) {
			super.onLoadFinished(loader, data);
			if (this.getPresenter() != null) {
				((ActivityPresenter) this.getPresenter()).onBlockFinished(loader, data);
			}
		}
	}

	@Override
	public void onBlockFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
		this.dismissInteractingProgressDialog();
		int string;
		// Success is status "0". The new state is then re-read from BlockListProcessor rather than
		// flipped, so blocked follows what the processor stores.
		if ("0".equals(data.getStatusCode())) {
			/** 设置新的黑名单状态 */
			blocked = ProcessorFactory.getProcessor(BlockListProcessor.class).isBlocked(friendUserId);
			getView().setCommentEnabled(blocked);
			// The loader id tells a block from an unblock. For example, id_block with status "0"
			// shows shield_success, and with any other status shows shield_error.
			if (loader.getId() == R.id.id_block) {
				string = R.string.shield_success;
			} else {
				string = R.string.unshield_success;
			}
		} else {
			if (loader.getId() == R.id.id_block) {
				string = R.string.shield_error;
			} else {
				string = R.string.unshield_error;
			}
		}
		ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(string), Toast.LENGTH_SHORT, 1);
		// The loader is destroyed last, after the toast, on both outcomes.
		this.destroyLoader(loader.getId());
	}

	@Override
	public void onResult(int resultType, int resultCode, Object data) {
		// Uses the same rule as initUIData when there is no Intent extra: a mutual friend gets
		// page 0, anyone else page 2.
		if (ProcessorFactory.getProcessor(FriendProcessor.class).isMutualFriend(friendUserId)) {
			this.selectPage(0);
		} else {
			this.selectPage(2);
		}
	}

	@Override
	public void onCancel(int resultType) {
		// Cancelling closes the whole activity.
		this.getContext().finish();
	}

	@Override
	boolean handleTrickError(String statusCode) {
		// The base handling runs first, and only codes it leaves unhandled are checked here.
		boolean result = super.handleTrickError(statusCode);
		if (!result) {
			if (TextUtils.equals(statusCode, "4008")) {
				new CustomDialog.Builder(getContext()).setTextContentRes(R.string.u_block_other_cant_send_msg)
						.setPositiveButtonRes(R.string.enable_message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// clearItems sends an unblock when blocked is true, or a block
								// otherwise.
								clearItems();
							}
						}).setNegativeButtonRes(R.string.cancel, null).build().show();
				result = true;
			} else if (TextUtils.equals(statusCode, "4007")) {
				// 4007 only shows a toast. Both codes return true as handled.
				ToastHelper.showToastWithDuration(getContext(), R.string.other_block_all, Toast.LENGTH_SHORT, 1);
				result = true;
			}
		}
		return result;
	}
}
