/*
 * Shows a leave-message post: a header with the author's avatar, verified name, relative time and
 * browsable content, followed by its comments. One MessageDetailPresenter3 is created in
 * createLeavePresenter and also serves as the recommend-info callback and the comment action
 * presenter. That presenter pushes data back through the SpaceMessageCursorView methods. Comment
 * cursors go to the comment adapter and the hot-comment recommend view, and speak messages go to
 * the other adapter. Header clicks on files or text reach the presenter for playback or copying.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LeavePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageCursorView;
import com.teltano.loochadroid.campuscloud.ui.view.HotCommentRecommendView;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BrowseRecyclerView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.CommentPresenter;

import java.util.ArrayList;
import java.util.List;

public class ActCampusTemplateLeaveDetail extends ActSpaceCommentsBase implements SpaceMessageCursorView,
		BrowseRecyclerView.ContentClickListener{

	private View headerView2;
	private UserAvatarView avatarView;
	HotCommentRecommendView recommendView3;
	private VerifyNameTextView nameView;
	private TextView timeView;
	private BrowseRecyclerView browseView;

	@Override
	protected BasePresenter createPresenter() {
		return createLeavePresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.leave_message));
		((RelativeLayout.LayoutParams)listView.getLayoutParams()).bottomMargin = 0;
		listView.requestLayout();
	}

	protected LeavePresenter <SpaceMessageCursorView> createLeavePresenter(){
		// Stored so getRecommendInfoCallback and getCommentActionPresenter return this same
		// object; before this runs they return null.
		presenter3 = new MessageDetailPresenter3();
		return presenter3;
	}

	@Override
	protected View getHeaderView() {
		// Inflated without a parent. Every header field below, including recommendView3, is set
		// only here, so the callbacks that use them rely on this having run.
		this.headerView2 = getLayoutInflater().inflate(R.layout.layout_campus_template_leave_head, null);
		recommendView3 = (HotCommentRecommendView) headerView2.findViewById(R.id.id_show_recommend);
		avatarView = (UserAvatarView) headerView2.findViewById(R.id.id_avatar);
		avatarView.setUseNotRecycler(true);
		nameView = (VerifyNameTextView) headerView2.findViewById(R.id.id_name);
		timeView = (TextView) headerView2.findViewById(R.id.id_time);
		browseView = (BrowseRecyclerView)headerView2.findViewById(R.id.id_head_image);
		// Clicks on header content come back to onItemClickWithView and onItemClick2.
		browseView.setOnContentClickListener(this);
		return headerView2;
	}

	MessageDetailPresenter3 presenter3;
	@Override
	protected AdapterRecommendInfo.OnMessageActionListener getRecommendInfoCallback() {
		return presenter3;
	}

	@Override
	protected LoaderPresenter getCommentActionPresenter() {
		return presenter3;
	}

	@Override
	protected void onAdapterAttached(CursorAdapter adapter) {
		recommendView3.setCursorAdapter(adapter);
	}

	@Override
	protected void onHasCommentsChanged(boolean hasComments) {
		recommendView3.setAllCommentVisible(hasComments);
	}

	@Override
	protected void onLoadMoreStateChanged(boolean isLoading) {
		recommendView3.setLoadingMore(isLoading);
	}


	@Override
	protected void onPraiseChanged(int position, boolean praised) {
		super.onPraiseChanged(position, praised);
	}

	@Override
	public void showMessage(CacheSpaceMessage message,boolean from_server) {
		if(null != message) {
			// The comment bar shows from the start: what is typed into it before a tap on Comment
			// goes to this message too.
			if (commentView != null) {
				((CommentPresenter) commentView.getPresenter()).setSpaceBase(message);
			}
			// Assumes the message has a publisher with a cached user; a missing one would throw
			// here.
			CacheUser owner = message.getPublisher().getCacheUser();
			avatarView.setCacheUser(owner);
			nameView.setUserName(owner.getDisplayName(),owner.getUserId());
			timeView.setText(DateUtil.formatTimeAgo(this, message.getCreate_time()));
			// the bar counts the message's likes and shows whether the user liked it
			CacheRealtimeInfo info = message.getRealtime_info();
			// Without realtime info the counts on the bar are left as they were.
			if (info != null) {
				updateCounts(info.getCommended_count(), info.isCommended(), info.getComment_count(), info.getShare_count());
			}
			SpaceContent content = message.getMessage_content();
			if (content != null){
				// Items are keyed by the message id.
				List<Object> browseItems = content.getBrowseContents();
				browseView.setItems(message.getMessage_id(),browseItems);
			}
		}
	}

	@Override
	public void showMessageHeader(String ownerId,String publisherId){
		clearPopupItems();
		// The reply item shows only when the current user is the owner or the publisher; anyone
		// else gets an empty menu.
		if (TextUtils.equals(LoochaCookie.getLoochaUserId(),ownerId)||
				TextUtils.equals(LoochaCookie.getLoochaUserId(),publisherId)){
			addPopupTextItem(R.id.id_reply,getString(R.string.reply));
		}
	}


	@Override
	public void showMessagesPaged(Cursor cursor, boolean force) {
		if(cursor != null){
			// changeCursor closes the previous cursor; a null cursor is ignored and the old one
			// stays.
			commentAdapter.changeCursor(cursor);
			// The recommend view is handed the adapter again so it sees the new cursor.
			onAdapterAttached(commentAdapter);
		}
	}

	@Override
	public void showMessages(Cursor cursor) {
		if(adapter != null && cursor != null) {
			List<CacheSpeakMessage> item = new ArrayList<CacheSpeakMessage>();
			// Every row from first to last becomes a speak message; an empty cursor still passes
			// an empty list on.
			if(cursor.moveToFirst()) {
				do {
					CacheSpeakMessage cache = new CacheSpeakMessage(cursor);
					item.add(cache);
				}while(cursor.moveToNext());
			}
			adapter.updateMessages(item,false);
		}
	}

	@Override
	public void showMessageEmpty(){
		if (adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setMessageRefreshing(boolean refreshing) {
		// Ending a refresh also clears the load-more indicator.
		if(!refreshing){
			onLoadMoreStateChanged(false);
		}
		// The load-more reset above happens even when there is no adapter.
		if(adapter != null) adapter.setRefreshing(refreshing);
	}

	@Override
	protected void onCommentPrepared(CacheComment comment){
		LeavePresenter <SpaceMessageCursorView> presenter = (LeavePresenter <SpaceMessageCursorView>)getPresenter();
		// Upload info is attached only once the presenter holds the message; otherwise the comment
		// is left unchanged.
		if (presenter != null && presenter.getSpaceMessage() != null){
			comment.setUploadInfo(presenter.getSpaceMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// the bar likes the message through its presenter (as a double tap does) and answers it
		CacheSpaceMessage message = presenter3.getSpaceMessage();
		// Praise needs a loaded message, but the comment button opens the comment bar even when
		// message is null. Other ids are not passed to the base class.
		if (v.getId() == R.id.id_new_praise && message != null) {
			presenter3.requestData(message.getMessage_id(), false, null);
		} else if (v.getId() == R.id.id_new_comment) {
			showComment(message);
		}
	}

	@Override
	public void onPraise(String messageId){
		((LeavePresenter <SpaceMessageCursorView>)getPresenter()).praiseComment(messageId);
	}

	@Override
	public void loadMore() {
		((LeavePresenter <SpaceMessageCursorView>)getPresenter()).loadMoreData();
	}

	/**
	 * The chosen menu id is passed to the presenter's setStatus as is.
	 */
	@Override
	public void onItemSelected(int menuId) {
		((LeavePresenter <SpaceMessageCursorView>)getPresenter()).setStatus(menuId);
	}

	@Override
	public void onItemClickWithView(Object data, View view) {
		// Only SyncFile items are handled; other click data is ignored.
		if(data instanceof SyncFile) {
			SyncFile file = (SyncFile) data;
			// Type 3 content is played by the presenter
			if (3 == ConvertUtil.stringToInt(file.type)) {
				((LeavePresenter <SpaceMessageCursorView>)getPresenter()).showFile(file, view);
			}
		}
	}

	@Override
	public void onItemClick2(Object data) {
		final String text;
		// Only String data opens the copy dialog.
		if(data instanceof String) {
			text = (String) data;
			String[] items = new String[]{getString(R.string.copy_paragraph),getString(R.string.copy_full)};
			new CustomDialog.Builder(this)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Index 0 copies the tapped paragraph; index 1, the copy_full entry,
							// passes null to copyText.
							if (0 == i){
								((LeavePresenter <SpaceMessageCursorView>)getPresenter()).copyText(text);
							}
							else if (1 == i){
								((LeavePresenter <SpaceMessageCursorView>)getPresenter()).copyText(null);
							}
						}
					}).build().show();
		}
	}

	@Override
	protected void onDestroy() {
		// The playing video is released and browse items cleared before the base tears down.
		VideoPlayerManager.getInstance().releaseCurrent();
		if(browseView != null)browseView.clear();
		super.onDestroy();
	}
}
