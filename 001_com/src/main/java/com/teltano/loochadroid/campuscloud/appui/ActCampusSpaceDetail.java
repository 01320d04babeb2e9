/*
 * Shows one space post with its comments, built on the shared message-detail base. Before the base
 * sets up, onCreate reads an optional title and a home-space flag from the intent; the flag
 * reaches the head view in createHeadView. When the post's data arrives, showSpaceInfo rebuilds
 * the popup menu with collect and, for the post's owner or participant, delete. Deleting asks for
 * confirmation, calls UploadManager and closes the screen on success. For pair posts, comment
 * menus and replies are narrowed.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.ui.view.DetailHeadBase;
import com.teltano.loochadroid.campuscloud.ui.view.SpaceMessageDetailHeadView;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.CommentPresenter;

import java.util.ArrayList;
import java.util.List;

public class ActCampusSpaceDetail extends ActSpaceMessageDetailBase {

	private SpaceMessageDetailHeadView headView3;
	protected boolean isHomeSpace = false;
	ProgressDialog progressDialog;
	@Override
	protected BasePresenter createPresenter() {		
		return createDetailPresenter();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, so isHomeSpace and the title are already set if
		// the base builds the head view during that call.
		Intent intent = getIntent();
		String title = getString(R.string.str_space_message_detail);
		if(intent!=null){
			if(intent.hasExtra("is_home_space")){
				isHomeSpace= intent.getBooleanExtra("is_home_space", true);
			}
			if(intent.hasExtra("title")){
				title = intent.getStringExtra("title");
			}
		}
		super.onCreate(savedInstanceState);
		setTheme(R.style.translucentStyle);
		setTitleText(title);
		showCommentBar();
	}
	
	@Override
	public void onRecyclerScrollStateChanged(RecyclerView view, int newState) {
		// Both dragging and settling count as a scroll; only the idle state is skipped.
		if(newState != RecyclerView.SCROLL_STATE_IDLE){
			headView3.onListScrolled();
		}
	}

	@Override
	public void onItemSelected(int menuId) {
		if(menuId == R.id.id_delete){
			new CustomDialog.Builder(ActCampusSpaceDetail.this).setTextContentRes(R.string.sure_to_delete_posted_message)
				.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cache-data loader is stopped before the post is fetched from the
						// head view and deleted.
						getSupportLoaderManager().destroyLoader(R.id.id_cache_data);
						final CacheSpaceBase cacheSpace = headView.getCacheSpace();
						if (cacheSpace!=null) {
							List<Object> data = new ArrayList<Object>();
							data.add(cacheSpace);
							progressDialog = new CustomProgressDialog(ActCampusSpaceDetail.this);
							progressDialog.setMessage(getString(R.string.str_process_now));
							progressDialog.setCanceledOnTouchOutside(false);
							progressDialog.show();
							UploadManager.getInstance().deleteContents(data,new EmptyStatusListener() {
								@Override
								public void onResult(final int result) {
									// Dialog and toast work is posted to the head view so it runs
									// on that view's UI thread, whatever thread reports the
									// result.
									headView.post(new Runnable() {
										@Override
										public void run() {
											if(progressDialog!=null){
												progressDialog.dismiss();
												progressDialog = null;
											}
											// 0 means deleted: toast and close. -1 ends quietly;
											// any other code, e.g. 2, shows the failure toast and
											// keeps the screen open.
											if (result == 0) {
												ToastHelper.showToastWithDuration(ActCampusSpaceDetail.this, R.string.delete_success, Toast.LENGTH_SHORT,1);
												finish();
											}else if (result != -1){
												ToastHelper.showToastWithDuration(ActCampusSpaceDetail.this, R.string.delete_fail, Toast.LENGTH_SHORT,1);
											}
										}
									});
								}
							});
						}
					}
				})
				.setNegativeButtonRes(R.string.cancel, null)
				.build().show();

		}else if(menuId == R.id.id_collection){
			ActCampusSpaceDetail.this.findViews().dismiss();
		}
	}
	
	
	protected ListPresenter2 createDetailPresenter(){
		return new SpaceDetailPresenterFactory();
	}
	

	@Override
	protected DetailHeadBase createHeadView() {
		headView3 = new SpaceMessageDetailHeadView(this);
		headView3.setHome(isHomeSpace);
		return headView3;
	}
	
	/**
	 * Gives the detail presenter SpaceMessageCachePresenter as its processor; the challenge and
	 * double-post screens also use this class.
	 */
	static class SpaceDetailPresenterFactory extends MessageDetailPresenter2{
		@Override
		protected Class getProcessorClass() {
			return SpaceMessageCachePresenter.class;
		}
	}


	@Override
	public void showSpaceInfo(CacheSpaceBase mCacheSpace, String participants) {
		// With a null post nothing is touched, so the menu keeps whatever items it had.
		if (mCacheSpace != null) {
			// The comment bar shows from the start: what is typed into it before a tap on Comment
			// goes to this post too.
			if (commentView != null) {
				((CommentPresenter) commentView.getPresenter()).setSpaceBase(mCacheSpace);
			}
			clearPopupItems();
			// Logged-out users get an empty menu, since it was just cleared.
			if(LoochaCookie.isLoggedIn()){
				// Same id and icon either way; only the label tells whether the post is already
				// collected.
				if(findViews().isCollected(mCacheSpace.getMessage_id())){
					addPopupStyledItem(com.teltano.loochadroid.campuscloud.R.id.id_collection,
							getString(R.string.str_collected),
							com.teltano.loochadroid.campuscloud.R.drawable.ic_collection, 0,-1, true);
				}else{
					addPopupStyledItem(com.teltano.loochadroid.campuscloud.R.id.id_collection,
							getString(R.string.str_collection),
							com.teltano.loochadroid.campuscloud.R.drawable.ic_collection, 0,-1, true);
				}
				// Delete is offered only on non-pair posts the current user owns or whose
				// participants string matches the user; e.g. user u1, owner u2, participants u1
				// shows it.
				if(!mCacheSpace.isPairMessage() && (TextUtils.equals(LoochaCookie.getLoochaUserId(), mCacheSpace.getOwner_id())
						|| participants != null && TextUtils.equals(LoochaCookie.getLoochaUserId(), participants))){
					addPopupIconItem(com.teltano.loochadroid.campuscloud.R.id.id_delete, getString(R.string.delete), com.teltano.loochadroid.campuscloud.R.drawable.ic_delete,0);
				}
			}
		}
	}


	@Override
	protected void buildCommentMenu(CacheComment comment, Integer messageId, ArrayList<Integer> menuIds) {
		if(headView == null || headView.getPresenter() == null) return;
		CacheSpaceBase space = headView.getCacheSpace();
		// On pair posts, a comment whose status is anything but 1 loses its delete entry.
		if(space!=null&&space.isPairMessage()&&comment.getStatus()!=1){
			// Boxing the id makes this remove(Object), removing by value; a bare int would be
			// taken as a list index.
			menuIds.remove(new Integer(R.string.menu_space_comment_delete));
		}
	}

	@Override
	protected boolean canReply(CacheSpaceComment item) {
		if(headView != null && headView.getPresenter() != null) {
			CacheSpaceBase space = headView.getCacheSpace();
			// On a pair post only its publisher may reply; everyone else is refused before the
			// base rule is checked.
			if(space!=null&&space.isPairMessage()&&!space.getPublisher().publisher_id.equals(LoochaCookie.getLoochaUserId())){
				return false;
			}
		}
		return super.canReply(item);
	}
}
