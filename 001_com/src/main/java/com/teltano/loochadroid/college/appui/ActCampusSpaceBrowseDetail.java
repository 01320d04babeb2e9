/*
 * Browse-mode detail screen for a space message. It extends the shared detail base with a
 * SpaceBrowseDetailHeadView and a presenter bound to SpaceMessageCachePresenter. Intent extras
 * choose the title and whether the head view shows its home-space form. When a message loads, a
 * delete entry is offered for certain users. Choosing it asks for confirmation, stops the cache
 * loader, deletes through UploadManager behind a progress dialog and closes the screen on success.
 * Scrolling refreshes the head view's browse display, and on pair messages only the publisher can
 * click comments.
 */
package com.teltano.loochadroid.college.appui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.mvp.presenter.impl.DetailPresenterImpl;
import com.teltano.loochadroid.college.ui.view.DetailHeadBase;
import com.teltano.loochadroid.college.ui.view.SpaceBrowseDetailHeadView;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ActCampusSpaceBrowseDetail extends ActSpaceMessageDetailBase {
	private SpaceBrowseDetailHeadView headView3;
	protected boolean isHomeSpace = false;
	ProgressDialog progressDialog;

	@Override
	protected DetailPresenter2 createPresenter() {
		return createBrowsePresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isHomeSpace stays false unless the is_home_space extra is present, and the default
		// detail title is kept unless a title extra is given.
		Intent intent = getIntent();
		String title = this.getString(R.string.str_space_message_detail);
		if (intent != null) {
			if (intent.hasExtra("is_home_space")) {
				isHomeSpace = intent.getBooleanExtra("is_home_space", true);
			}
			if (intent.hasExtra("title")) {
				title = intent.getStringExtra("title");
			}
		}

		super.onCreate(savedInstanceState);
		setTitleText(title);
		showCommentBar();
	}

	@Override
	public void onItemSelected(int menuId) {
		switch (menuId) {
			case R.id.id_delete:
			new CustomDialog.Builder(this).setTitle(R.string.alert_title).setMessage(R.string.sure_to_delete_posted_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stops the cache-data loader before the delete request is sent.
					ActCampusSpaceBrowseDetail.this.getSupportLoaderManager().destroyLoader(R.id.id_cache_data);
					// The publisher comes from the head view's presenter; if nothing has loaded it
					// is null, and confirming then does nothing.
					CacheSpaceBase spaceBase = headView.getPresenter().getPublisher();
					if (spaceBase != null) {
						List<Object> caches = new ArrayList<>();
						caches.add(spaceBase);
						// The dialog is kept in a field so the result callback can dismiss it, and
						// touching outside it does not cancel it.
						progressDialog = new CustomProgressDialog(ActCampusSpaceBrowseDetail.this);
						progressDialog.setMessage(ActCampusSpaceBrowseDetail.this.getString(R.string.process_now));
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						UploadManager.getInstance().deleteContents(caches, new EmptyStatusListener() {

							@Override
							public void onResult(final int state) {
								// Posting to the head view runs the result handling on the UI
								// thread, whatever thread delivers onResult.
								headView.post(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
										// State 0 shows a success toast and finishes the screen.
										// State -1 only closes the dialog. Any other value, for
										// example 3, shows the delete_fail toast.
										if (state == 0) {
											ToastUtil.showToast(ActCampusSpaceBrowseDetail.this, R.string.delete_success, Toast.LENGTH_SHORT, 1);
											ActCampusSpaceBrowseDetail.this.finish();
										} else if (state == -1) {
										} else {
											ToastUtil.showToast(ActCampusSpaceBrowseDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT, 1);
										}
									}
								});
							}
						});
					}
				}
			}).setNegativeButton(R.string.cancel, null).create().show();
			break;
		}
	}

	protected DetailPresenter2 createBrowsePresenter() {
		return new ActCampusSpaceBrowseDetail.BrowseDetailPresenterProvider();
	}

	@Override
	protected DetailHeadBase createHeadView() {
		headView3 = new SpaceBrowseDetailHeadView(this);
		headView3.setHome(isHomeSpace);
		return headView3;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (headView3 != null) {
			headView3.refreshBrowse();
		}
	}

	@Override
	public void onSpaceMessageLoaded(CacheSpaceBase cacheSpaceBase, final String userId) {
		// The popup is cleared on each load and may only be refilled with delete. For example, a
		// pair message or a logged-out user leaves the popup empty.
		if (cacheSpaceBase != null) {
			clearPopupItems();
			if (AccountManager.isLoggedIn()) {
				if (!cacheSpaceBase.isPairMessage()) {
					// Delete is offered when the current user owns the message or matches the
					// userId that was passed in.
					if (TextUtils.equals(AccountManager.getUserId(), cacheSpaceBase.getOwner_id()) ||
							(userId != null && TextUtils.equals(AccountManager.getUserId(), userId))) { // 我的主页我的消息
						addPopupIconItem(R.id.id_delete, this.getString(R.string.delete),
								R.drawable.ic_delete, 0);
					} else if (cacheSpaceBase instanceof CacheSpaceMessage) { // 好友的主页我的消息
						String ownerId = ((CacheSpaceMessage) cacheSpaceBase).shareInfo.ownerId;
						if (TextUtils.equals(AccountManager.getUserId(), ownerId)) {
							addPopupIconItem(R.id.id_delete, this.getString(R.string.delete),
									R.drawable.ic_delete, 0);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onCommentMenuBuild(CacheComment spaceSubComment, Integer selectedPosition, ArrayList<Integer> menuIds) {
		if (headView != null && headView.getPresenter() != null) {
			headView.getPresenter().getPublisher();
		}
	}

	@Override
	protected boolean canClickComment(CacheSpaceComment spaceSubComment) {
		// On a pair message, only its publisher may click comments; everyone else gets false
		// before the base check runs. Other messages are left to the base rule.
		if (headView != null && headView.getPresenter() != null) {
			CacheSpaceBase spaceBase = headView.getPresenter().getPublisher();
			if (spaceBase != null) {
				if (spaceBase.isPairMessage() && !spaceBase.getPublisher()
						.publisher_id.equals(AccountManager.getUserId()))
					return false;
			}
		}
		return super.canClickComment(spaceSubComment);
	}

	/**
	 * Binds the shared detail presenter to SpaceMessageCachePresenter by returning it from
	 * getModelClass.
	 */
	public static class BrowseDetailPresenterProvider extends DetailPresenterImpl {
		@Override
		protected Class getModelClass() {
			return SpaceMessageCachePresenter.class;
		}
	}
}
