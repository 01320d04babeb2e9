/*
 * Shows a pull-to-refresh list of comments under a topic message, with a SpaceMessageHeadView
 * header that loads and displays the message itself. The comment query reads URI_TOPIC_COMMENTS
 * newest first, filtered by message id, owner id, refresh flag and space type, and the update path
 * goes through a separate URI with token 91002. When the header's query returns a CacheContent,
 * setCacheContent copies its ids and types into both the control and the adapter and decides
 * whether the reply button appears. Lifecycle calls are forwarded to the header before the base
 * class handles them.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheContent;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.TopicCommentAdapter;
import com.teltano.loochadroid.ui.dialog.ContentActionDialog;

/**
 * Listens to the header's query (AsyncQueryListener) and to content actions from the adapter.
 */
public class TopicCommentControl extends AbstractControlPullToRefresh implements ContentActionDialog.CacheContentListener, AbstractAsyncControl.AsyncQueryListener {

	protected SpaceMessageHeadView headView;
	protected TopicCommentAdapter commentAdapter;
	protected String spaceMessageId;
	protected String spaceOwnerId;
	private String spaceType;
	private ImageView replyView;
	private String sourceId;

	/**
	 * The sourceId passed here is stored but not read anywhere in this control.
	 */
	public TopicCommentControl(Context context, String sourceId) {
		super(context);
		this.sourceId = sourceId;
	}


	public TopicCommentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		if (pullToRefreshList != null) {
			pullToRefreshList.setBackgroundResource(R.drawable.transparent);
		}
		// The comment adapter, not the control, receives music state changes; onDestroy removes
		// the same listener.
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().addStateListener(commentAdapter);
		}
	}


	@Override
	public View getHeadView() {
		// Created once and wired to report its loaded content back through onQueryComplete.
		if (headView == null) {
			headView = new SpaceMessageHeadView(getContext());
			headView.init(getContext());
			headView.setQueryCompleteListener(this);
			listView.setHeaderDividersEnabled(false);
		}
		return headView;
	}

	@Override
	protected boolean isRefreshOnInit() {
		return false;
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_space_comment_control_pull_to_refresh;
	}

	protected CacheContent cacheContent;

	/**
	 * Created lazily with the message type and space type of cacheContent, or "0" for both before
	 * any content is known; setCacheContent updates them afterwards.
	 */
	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (commentAdapter == null) {
			commentAdapter = new TopicCommentAdapter(getContext(), cacheContent == null ? "0" : cacheContent.getMessageType(), cacheContent == null ? "0" : cacheContent.getSpaceType());
			commentAdapter.setContentListener(this);
		}
		return commentAdapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 91001;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_TOPIC_COMMENTS;
	}

	@Override
	protected String getOrderBy() {
		return "_create_time DESC ";
	}

	/**
	 * Argument order must match the provider's selection: message id, owner id, refresh flag,
	 * space type.
	 */
	@Override
	public void resetSelectionArgs() {
		selectionArgs.clear();
		selectionArgs.add(spaceMessageId);
		selectionArgs.add(spaceOwnerId);
		selectionArgs.add(refreshFlag);
		selectionArgs.add(spaceType);
	}

	public void setSpaceOwnerId(String spaceOwnerId) {
		this.spaceOwnerId = spaceOwnerId;
	}

	/**
	 * Call setSpaceOwnerId first, because this pushes the current owner id to the header together
	 * with the new message id and reloads it.
	 */
	public void setSpaceMessageId(String spaceMessageId) {
		this.spaceMessageId = spaceMessageId;
		if (headView != null) {
			headView.setSpaceOwnerId(spaceOwnerId);
			headView.setSpaceMessageId(this.spaceMessageId);
			headView.loadContent();
		}
	}

	/**
	 * Goes through the getter so the adapter is created if it does not exist yet.
	 */
	public void setManagerId(String managerId) {
		((TopicCommentAdapter) getLoadContentAdapter()).setManagerId(managerId);
	}

	public void setGroupId(String groupId) {
		((TopicCommentAdapter) getLoadContentAdapter()).setGroupId(groupId);
	}

	/**
	 * A null argument is ignored and leaves the previous content in place.
	 */
	public void setCacheContent(CacheContent cc) {
		if (cc != null) {
			cacheContent = cc;
			if (headView != null) {
				headView.setCacheContent(cacheContent);
			}
			spaceMessageId = cacheContent.getSpaceId();
			spaceOwnerId = cacheContent.getOwnerId();
			spaceType = cacheContent.getSpaceType();

			if (commentAdapter != null) {
				commentAdapter.setOwnerId(cacheContent.getOwnerId());
				commentAdapter.setSpaceType(cacheContent.getSpaceType());
				commentAdapter.setMessageType(cacheContent.getMessageType());
				commentAdapter.setPublisherId(cacheContent.getPublisherId());
			}
			showReplyButton();
		}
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
	protected boolean getVerticalScrollBarEnabled() {
		return false;
	}

	public void onUpdateComplete(Cursor data) {
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 91002;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return ProviderUris.URI_TOPIC_COMMENTS_UPDATE;
	}

	@Override
	protected PullToRefreshBase.Mode getMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected void onUpdateDone(int tokenID, boolean haveData) {
		// -2: the space message has been deleted
		if (tokenID == -2) {
			Toast.makeText(getContext(), getContext().getString(R.string.space_message_deleted), Toast.LENGTH_LONG).show();
			((Activity) getContext()).finish();
		} else {
			super.onUpdateDone(tokenID, haveData);
		}
	}

	@Override
	public void onQueryComplete(Object data) {
		if (data instanceof CacheContent) {
			setCacheContent((CacheContent) data);
		}
	}

	public CacheContent getCacheContent() {
		// Returns the header's content, or null before the header exists.
		return headView != null ? headView.getCacheContent() : null;
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {
		// Marks data as loaded only once a header exists to show the message.
		if (headView != null) {
			setDataLoaded(true);
		}
		super.onCursorLoaded(cursor);
	}

	@Override
	public void onDestroy() {
		if (MusicService.getInstance() != null) {
			MusicService.getInstance().removeStateListener(commentAdapter);
		}
		if (headView != null) {
			headView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		if (headView != null) {
			headView.onResume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (headView != null) {
			headView.onPause();
		}
		super.onPause();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Refreshes only the header's message content; the comment list is not refreshed here.
	 */
	public void onRefresh() {
		if (headView != null) {
			headView.refresh();
		}
	}

	public void setReplayViewInHeader(ImageView replyView) {
		this.replyView = replyView;
	}

	/**
	 * The reply button appears only for space type "0" and message type "12", and only to the
	 * owner or the publisher; otherwise its visibility is left unchanged.
	 */
	private void showReplyButton() {
		if (replyView != null && cacheContent != null) {
			if (String.valueOf(0).equals(cacheContent.getSpaceType()) && String.valueOf(12).equals(cacheContent.getMessageType())) {
				if (AccountManager.getUserId().equals(cacheContent.getOwnerId()) || AccountManager.getUserId().equals(cacheContent.getPublisherId())) {
					replyView.setVisibility(VISIBLE);
					// The padding is set to half the existing left padding on every side; for
					// example, a left padding of 20 gives 10 all round.
					int padding = replyView.getPaddingLeft() / 2;
					replyView.setImageResource(R.drawable.ic_message_reply);
					replyView.setBackgroundResource(R.drawable.bg_page_head_icon);
					replyView.setPadding(padding, padding, padding, padding);
					replyView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (headView != null) {
								headView.showReply();
							}
						}
					});
				}
			}
		}
	}
}
